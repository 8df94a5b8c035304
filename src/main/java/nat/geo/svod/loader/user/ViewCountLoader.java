/*
 * Reports one view of a show or episode to the server as a fire-and-forget POST whose outcome is
 * only logged. The two helpers fix the item type and call incrementItemCount, which sends itemId
 * and the type's name through the shared Volley queue, and the listeners only write to the log,
 * never to callers.
 */
package nat.geo.svod.loader.user;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class ViewCountLoader {

    /**
     * Shared by every view-count request, so the cancelAll in incrementItemCount drops all queued
     * view counts, not only the one that failed to build.
     */
    private static final String REQUEST_TAG = "increment_view_count";

    public static void incrementShowCount(int showId) {
        incrementItemCount(showId, AppConstantsUser.ProfileItemType.SHOW);
    }

    public static void incrementEpisodeCount(int episodeId) {
        incrementItemCount(episodeId, AppConstantsUser.ProfileItemType.EPISODE);
    }

    public static void incrementItemCount(int itemId, AppConstantsUser.ProfileItemType itemType) {

        try {
            TreeMap<String, String> mParams = new TreeMap<String, String>();
            mParams.put("itemId", itemId + "");
            // The type's name field is sent, e.g. the one held by ProfileItemType.SHOW for a show.
            mParams.put("itemType", itemType.name + "");

            FICPostRequest req = new FICPostRequest(
                    AppConstantsUser.getViewCountURL(),
                    mParams, incrementCountSuccessListener(), incrementCountErrorListener());

            req.setTag(REQUEST_TAG);

            RequestManager.getRequestQueue().add(req);

        } catch (Exception e) {
            RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
        }
    }

    private static Response.Listener<JSONObject> incrementCountSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success means a "result" of "success" in any letter case; every outcome,
                    // success included, is logged at error level under the "_DEBUG" tag.
                    if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        Log.e("_DEBUG", "View count increment SUCCESS");
                    } else {
                        Log.e("_DEBUG", "View count increment FAILED Response: " + response);
                    }
                } catch (Exception ex) {
                    Log.e("_DEBUG", "View count increment FAILED Error"+ex.getMessage());
                }
            }
        };
    }

    private static FICErrorListener incrementCountErrorListener() {
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                Log.e("_DEBUG", "View count increment FAILED VolleyError"+error.getMessage());
            }

            @Override
            public void onErrorResponse(JSONObject response) {
                // The whole error body is written to the log; nothing is retried.
                Log.e("_DEBUG", "View count increment FAILED JSONObject"+response);
            }
        };
    }
}
