/*
 * Fetches one episode's details as JSON through Volley and reports the outcome to a
 * Listener_Episode_Details_Loader. start cancels pending requests with this class's tag before
 * queueing a new one, so only the latest call's callbacks fire while an older one is outstanding.
 * parseReponse either builds an Episode or routes to failed, and network errors also go to failed,
 * which fills in default text for an empty message.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_Episode_Details_Loader;
import nat.geo.svod.model.Episode;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class EpisodeDetailsLoader {
    /**
     * Common tag for this class's requests; cancel drops all requests carrying it, so it must not
     * be shared with another loader.
     */
    private static final String REQUEST_TAG = "request_episode_details_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Empty or null text is swapped for the default server error; listener has no null check, so
     * it must be non-null.
     */
    private static void failed(String error, Listener_Episode_Details_Loader listener) {
        if (TextUtils.isEmpty(error)) {
            error = AppMethods.getDefaultServerError();
        }

        listener.onEpisodeDetailsFailed(error);
    }

    private static void completed(Episode episode, Listener_Episode_Details_Loader listener) {
        listener.onEpisodeDetailsLoaded(episode);
    }

    /**
     * The int episodeId goes into the URL template through String.format, so the template needs a
     * specifier that accepts an int, such as %d or %s; any other conversion throws before the
     * request is queued.
     */
    public static void start(final Listener_Episode_Details_Loader listener, int episodeId) {
        cancel();

        JsonObjectRequest request = new JsonObjectRequest(String.format(AppConstants.getEpisodeDetailsUrl(), episodeId), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error with a null message still produces readable text, because failed
                // falls back to the default.
                failed(error.getMessage(), listener);
            }
        });

        RequestManager.addRequest(request, REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, Listener_Episode_Details_Loader listener) {
        try {
            // "result" equal to "error" in any case means a server-side failure and its "message"
            // is forwarded; without "message", getString throws and the catch sends the default
            // error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // Every other object, including one lacking "result", is handed to the Episode
                // constructor; if that throws, the catch reports a failure.
                Episode result = new Episode(response);
                completed(result, listener);
            }
        } catch (Exception e) {
            // Parsing exceptions of any kind collapse into a single failure callback with the
            // default server error.
            e.printStackTrace();
            failed(AppMethods.getDefaultServerError(), listener);
        }
    }
}
