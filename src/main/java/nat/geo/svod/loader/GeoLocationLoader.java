/*
 * Looks up the device's geolocation as JSON through Volley and reports it to a
 * Listener_GeoLocation_Loader. start cancels pending requests with this class's tag and queues a
 * new one; parseReponse builds a GeoLocation or routes to failed, and network errors go to failed.
 * Unlike the other loaders, failed and completed null-check the listener, so start(null) still
 * sends the request and simply drops the outcome.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_GeoLocation_Loader;
import nat.geo.svod.model.GeoLocation;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class GeoLocationLoader {

    /**
     * Shared tag for this class's requests, used by cancel to drop all of them; it must differ
     * from other loaders' tags.
     */
    private static final String REQUEST_TAG = "request_geoLocation_tag";

    private static void cancel() {
        RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Empty or null text becomes the default server error before the listener, if any, is told.
     */
    private static void failed(String error, Listener_GeoLocation_Loader listener) {
        if (TextUtils.isEmpty(error)) {
            error = AppMethods.getDefaultServerError();
        }

        // Skipping a null listener lets start be called with no listener, for example to fire the
        // request without waiting for its result.
        if (listener != null) {
            listener.onGeoLocationFailed(error);
        }
    }

    private static void completed(GeoLocation geoLocation, Listener_GeoLocation_Loader listener) {
        if (listener != null) {
            listener.onGeoLocationLoaded(geoLocation);
        }
    }

    /**
     * Cancelling first leaves only one geolocation request pending, so an older response cannot
     * arrive after a newer call.
     */
    public static void start(final Listener_GeoLocation_Loader listener) {
        cancel();

        JsonObjectRequest request = new JsonObjectRequest(AppConstants.getGeoLocationUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error may carry no message; failed fills in the default text.
                failed(error.getMessage(), listener);
            }
        });

        RequestManager.addRequest(request, REQUEST_TAG);
    }

    private static void parseReponse(JSONObject response, Listener_GeoLocation_Loader listener) {
        try {
            // "result" equal to "error", ignoring case, is passed on as a failure with its
            // "message"; a missing "message" throws and the catch reports the default error.
            if (response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
                failed(response.getString("message"), listener);
            } else {
                // Any other object, even one without a "result" key, is parsed as a GeoLocation; a
                // constructor exception falls to the catch.
                GeoLocation geoLocation = new GeoLocation(response);
                completed(geoLocation, listener);
            }
        } catch (Exception e) {
            // Parsing exceptions all end in one failure callback with the default server error,
            // skipped only when the listener is null.
            e.printStackTrace();
            failed(AppMethods.getDefaultServerError(), listener);
        }
    }
}
