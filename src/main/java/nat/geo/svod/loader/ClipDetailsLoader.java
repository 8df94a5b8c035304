/*
 * Fetches one clip's details as JSON through Volley and reports the outcome to a
 * Listener_Clip_Details_Loader. start first cancels any pending request with this class's tag,
 * then queues a new one; a response goes to parseReponse, which builds a Clip or routes to failed,
 * and a network error goes straight to failed. Because Volley does not deliver callbacks for
 * cancelled requests, only the most recent start call hears back while an older request is still
 * pending.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_Clip_Details_Loader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class ClipDetailsLoader {
    /**
     * Shared by every request this class queues, so cancel drops them all at once; any other
     * loader using the same text would have its requests cancelled too.
     */
    private static final String REQUEST_TAG = "request_clip_details_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Null or empty text is replaced by the default server error before notifying; the listener is
     * not null-checked here, so it must be non-null.
     */
    private static void failed(String error, Listener_Clip_Details_Loader listener) {
        if (TextUtils.isEmpty(error)) {
            error = AppMethods.getDefaultServerError();
        }

        listener.onClipDetailsFailed(error);
    }

    private static void completed(Clip clip, Listener_Clip_Details_Loader listener) {
        listener.onClipDetailsLoaded(clip);
    }

    /**
     * clipId is put into the details URL template with String.format, so the template must hold a
     * matching specifier; cancelling first stops an older details request from answering after
     * this one.
     */
    public static void start(final Listener_Clip_Details_Loader listener, String clipId) {
        cancel();

        JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.getClipDetailsUrl(), clipId), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors can carry a null message; failed then falls back to the default
                // server error text.
                failed(error.getMessage(), listener);
            }
        });

        RequestManager.addRequest(request, REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, Listener_Clip_Details_Loader listener) {
        try {
            // A "result" of "error", in any letter case, marks a server-side failure and its
            // "message" is passed on; if "message" is absent, getString throws and the catch
            // reports the default error instead.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // Any other object, including one with no "result" key, is parsed as a Clip; an
                // exception from the constructor lands in the catch below.
                Clip result = new Clip(response);
                completed(result, listener);
            }
        } catch (Exception e) {
            // Every exception from parsing ends in a single failure callback with the default
            // text, so the listener is not left waiting.
            e.printStackTrace();
            failed(AppMethods.getDefaultServerError(), listener);
        }
    }
}
