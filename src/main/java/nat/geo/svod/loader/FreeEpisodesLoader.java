/*
 * Fetches the free-episode list as JSON through Volley and passes it to a
 * Listener_FreeEpisodes_Loader. start cancels pending requests with this class's tag and queues a
 * fresh one; parseReponse builds the list through Episode.getFreeEpisodes, and network errors go
 * to failed. A server error object produces a failure callback, but a missing or malformed
 * "entries" array still produces success with an empty list, so an empty result does not tell the
 * listener which case occurred.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.svod.interfaces.Listener_FreeEpisodes_Loader;
import nat.geo.svod.model.Episode;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeEpisodesLoader {
    /**
     * Tag for all of this class's requests; cancel relies on it to drop them, so it must stay
     * unique among loaders.
     */
    private static final String REQUEST_TAG = "request_freeEpisodes_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Null or empty messages become the default server error text; the listener is called without
     * a null check.
     */
    private static void failed(String error, Listener_FreeEpisodes_Loader listener) {
        if (TextUtils.isEmpty(error)) {
            error = AppMethods.getDefaultServerError();
        }

        listener.onFreeEpisodesFailed(error);
    }

    private static void completed(ArrayList<Episode> freeEpisodes, Listener_FreeEpisodes_Loader listener) {
        listener.onFreeEpisodesLoaded(freeEpisodes);
    }

    /**
     * Cancelling first means a second call while a request is in flight discards the first, and
     * only the newer request's callbacks run.
     */
    public static void start(final Listener_FreeEpisodes_Loader listener) {
        cancel();

        JsonObjectRequest request = new JsonObjectRequest(AppConstants.getFreeEpisodesUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors may have a null message, which failed replaces with the default
                // text.
                failed(error.getMessage(), listener);
            }
        });

        RequestManager.addRequest(request, REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, Listener_FreeEpisodes_Loader listener) {
        try {
            // A case-insensitive "error" in "result" is a failure carrying the server's "message";
            // a missing "message" throws into the outer catch.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // Starts empty, so a response lacking "entries" completes with zero episodes
                // rather than failing.
                ArrayList<Episode> result = new ArrayList<Episode>();

                // If "entries" is not a JSON array, or getFreeEpisodes throws JSONException,
                // result keeps the empty list and success is still reported; other exception types
                // from getFreeEpisodes go to the outer catch as a failure.
                try {
                    if (response.has("entries")) {
                        result = Episode.getFreeEpisodes(response.getJSONArray("entries"));
                    }
                } catch (JSONException je) {
                    // malformed entries leave the list empty
                }

                completed(result, listener);
            }
        } catch (Exception e) {
            // Anything else thrown while parsing becomes one failure callback with the default
            // text.
            e.printStackTrace();
            failed(AppMethods.getDefaultServerError(), listener);
        }
    }
}
