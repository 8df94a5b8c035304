/*
 * Fetches the clip list as JSON through Volley and hands it to a Listener_Clips_Loader. start
 * cancels pending requests carrying this class's tag and queues a new one; parseReponse turns the
 * response into a list, and network errors go to failed. An error object from the server yields a
 * failure callback, while a missing or unreadable "entries" array still yields success with an
 * empty list.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.svod.interfaces.Listener_Clips_Loader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipsLoader {

    /**
     * Tag for every request from this class; cancel uses it to drop them, so it must stay distinct
     * from other loaders' tags.
     */
    private static final String REQUEST_TAG = "request_clips_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Null or empty text becomes the default server error; the listener is called without a null
     * check, so callers must pass one.
     */
    private static void failed(String error, Listener_Clips_Loader listener) {
        if (TextUtils.isEmpty(error)) {
            error = AppMethods.getDefaultServerError();
        }

        listener.onClipsFailed(error);
    }

    private static void completed(ArrayList<Clip> clips, Listener_Clips_Loader listener) {
        listener.onClipsLoaded(clips);
    }

    /**
     * Cancelling before queueing keeps only the newest clip-list request alive, so a slower older
     * response cannot overwrite a newer result.
     */
    public static void start(final Listener_Clips_Loader listener) {
        cancel();

        JsonObjectRequest request = new JsonObjectRequest(AppConstants.getClipsUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors may have no message; failed substitutes the default server error
                // text.
                failed(error.getMessage(), listener);
            }
        });

        RequestManager.addRequest(request, REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, Listener_Clips_Loader listener) {
        try {
            // A "result" equal to "error", ignoring case, is reported as a failure with the
            // server's "message"; a missing "message" throws and falls to the outer catch.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // Starts empty, so a response without "entries" completes successfully with zero
                // clips.
                ArrayList<Clip> result = new ArrayList<Clip>();

                // If "entries" is not an array, or Clip.getClips throws JSONException, the
                // assignment never happens and success is still reported with the empty list;
                // other exception types from getClips reach the outer catch and become a failure.
                try {
                    if (response.has("entries")) {
                        result = Clip.getClips(response.getJSONArray("entries"));
                    }
                } catch (JSONException je) {
                    // malformed entries leave the list empty
                }

                completed(result, listener);
            }
        } catch (Exception e) {
            // Any remaining exception is turned into one failure callback with the default error
            // text.
            e.printStackTrace();
            failed(AppMethods.getDefaultServerError(), listener);
        }
    }
}
