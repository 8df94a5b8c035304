/*
 * Sends a Volley POST whose URL carries a query string built from the params and whose form body
 * is those same params. The reply body is parsed as one JSON object for the listener, and failures
 * go to the FICErrorListener.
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

public class FICPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;

	private Map<String, String> params;

	/**
	 * Defaults to the hashed token query rather than "?skip=1".
	 */
	public FICPostRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener, FICErrorListener errorListener) {
		this(url, params, reponseListener, errorListener, true);
	}

	public FICPostRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> reponseListener, FICErrorListener errorListener, boolean useEncodedRequest) {
		// The token is computed from params at construction time, so later changes to the map
		// alter only the body, not the URL.
		super(Method.POST, url + FICRequestUtils.getEncryptionToken(params, useEncodedRequest), errorListener);
		Log.e("_DEBUG", "Requests: " + url + FICRequestUtils.getEncryptionToken(params, useEncodedRequest));

		this.listener = reponseListener;
		this.params = params;

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley sends no body when this is null, which is the case for Notification_Opened.
		return params;
	}

	@Override
	protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		com.android.volley.Response<JSONObject> result;

		try {
			// The charset comes from the Content-Type header, falling back to Volley's default
			// when the header has none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// An empty body becomes a ParseError with a clear message instead of reaching the JSON
			// parser.
			if (TextUtils.isEmpty(jsonString))
				throw new JSONException("Response is empty");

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
		// When no listener was given, a successful reply is dropped.
		if (listener != null)
			listener.onResponse(response);
	}
}
