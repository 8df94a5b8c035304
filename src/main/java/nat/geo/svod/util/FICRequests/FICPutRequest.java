/*
 * Follows the same flow as FICPostRequest but with HTTP PUT. The URL gets a token query computed
 * from params, the params form the body, and a JSON object reply is delivered to the listener.
 */
package nat.geo.svod.util.FICRequests;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FICPutRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;

	private Map<String, String> params;

	public FICPutRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener, FICErrorListener errorListener) {
		// The four-argument form always hashes params into a "?token=" query.
		this(url, params, reponseListener, errorListener, true);
	}

	public FICPutRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener, FICErrorListener errorListener, boolean encodeRequest) {
		// Passing encodeRequest false replaces the token with "?skip=1", and the params are still
		// sent as the body.
		super(Method.PUT, url + FICRequestUtils.getEncryptionToken(params, encodeRequest), errorListener);
		Log.e("_DEBUG", "Requests: " + url + FICRequestUtils.getEncryptionToken(params));

		this.listener = reponseListener;
		this.params = params;

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		com.android.volley.Response<JSONObject> result;

		try {
			// Bytes are decoded with the header's charset, and an unsupported charset name becomes
			// a ParseError.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// TextUtils.isEmpty only catches null or zero length, so a body of spaces reaches
			// JSONObject and fails there, also as a ParseError.
			if (TextUtils.isEmpty(jsonString))
				throw new JSONException("Response is empty");

			// The cache entry built from the response headers lets Volley's cache apply to this
			// reply.
			result = com.android.volley.Response.success(
					new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			result = com.android.volley.Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = com.android.volley.Response.error(new ParseError(je));
		}

		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Without a listener, a success is silently dropped.
		if (listener != null)
			listener.onResponse(response);
	}
}
