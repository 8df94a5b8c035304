/*
 * Each inner class sends one request to the push-notification server through the shared Volley
 * queue. Each tags its request so that its own failures cancel every queued request of the same
 * kind. Register POSTs device details and Update PUTs the same details to a per-device URL, and
 * both store any "id" the server returns via AppManager. Notification_Opened POSTs with no params
 * to a URL built from a notification id and ignores the reply. The classes are inner, so callers
 * create them through a GCMManager instance.
 */
package nat.geo.svod.util.gcm;

import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util.FICRequests.FICPutRequest;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class GCMManager {

    public GCMManager() {
    }

    /**
     * Its token is the hash of the fixed suffix alone, since params are null.
     */
    public class Notification_Opened {

        private static final String REQUEST_TAG = "request_opened_notification";

        public Notification_Opened() {

        }

        public void startRequest(String notificationId) {
            try {
                // notificationId is substituted into the URL template by String.format.
                FICPostRequest request = new FICPostRequest(String.format(AppConstants.NOTIFICATION_OPEN_URL, notificationId), null, successListener(), errorListener());
                request.setTag(REQUEST_TAG);
                RequestManager.getRequestQueue().add(request);
            } catch (Exception ex) {
                // Any failure while building or queueing the request cancels the queued requests
                // carrying this tag.
                cancel(ex.getMessage());
            }
        }

        /**
         * Cancels by tag, and the message argument does not affect which requests are dropped.
         */
        private void cancel(String message) {
            try {
                // Exceptions from the queue are swallowed, so cancel never throws out of a
                // listener.
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
            } catch (Exception ex) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {

                // The server's reply to this request is ignored.
                @Override
                public void onResponse(JSONObject response) {

                }
            };
        }

        private FICErrorListener errorListener() {
            return new FICErrorListener() {

                @Override
                public void onServerErrorResponse(VolleyError error) {
                    cancel(error.getMessage());
                }

                @Override
                public void onErrorResponse(JSONObject response) {
                    try {
                        // A JSON error body without "message" throws here and is cancelled through
                        // the catch, so both paths end the same way.
                        cancel(response.getString("message"));
                    } catch (Exception ex) {
                        cancel(ex.getMessage());
                    }
                }
            };
        }
    }

    public class Update {

        private static final String REQUEST_TAG = "request_update_gcm";

        public Update() {

        }

        /**
         * deviceId goes into the update URL, and the params go into both the body and the token.
         */
        public void startRequest(String registrationId, int deviceId) {
            try {
                // TreeMap keeps keys sorted, so the token hashes them as app_id, country, key,
                // model, os_version, push_enabled whatever the put order.
                TreeMap<String, String> params = new TreeMap<String, String>();
                params.put("key", registrationId);
                params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("country", _Current.getRegion().urlCode.toLowerCase());
                // Concatenating with "" turns the constant into a string value.
                params.put("push_enabled", AppConstants.NOTIFICATION_ENABLED_VALUE + "");
                params.put("app_id", "" + 7);
                Log.e("push", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + _Current.getRegion().urlCode.toLowerCase());
                // Update uses PUT to a device-specific URL, while Register POSTs to a fixed one.
                FICPutRequest request = new FICPutRequest(String.format(AppConstants.NOTIFICATION_UPDATE_URL, deviceId), params, successListener(), errorListener());
                request.setTag(REQUEST_TAG);
                RequestManager.getRequestQueue().add(request);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        private void cancel(String message) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
            } catch (Exception ex) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // A missing or JSON-null "id" leaves the stored device id unchanged.
                    if (response.has("id") && !response.isNull("id")) {
                        try {
                            // getInt accepts a number or a numeric string; anything else throws
                            // and cancels this tag's requests.
                            AppManager.setPushNotificationsDeviceId(response.getInt("id"));
                        } catch (Exception ex) {
                            cancel(ex.getMessage());
                        }
                    }
                }
            };
        }

        private FICErrorListener errorListener() {
            return new FICErrorListener() {

                @Override
                public void onServerErrorResponse(VolleyError error) {
                    cancel(error.getMessage());
                }

                @Override
                public void onErrorResponse(JSONObject response) {
                    try {
                        cancel(response.getString("message"));
                    } catch (Exception ex) {
                        cancel(ex.getMessage());
                    }
                }
            };
        }
    }

    /**
     * RegistrationIntentService calls this when the token differs from the stored one or when no
     * device id is stored.
     */
    public class Register {

        private static final String REQUEST_TAG = "request_register_gcm";

        public Register() {

        }

        public void startRequest(String registrationId) {
            try {
                TreeMap<String, String> params = new TreeMap<String, String>();
                // Sends the same six params as Update, so the server receives identical fields
                // whether creating or updating.
                params.put("key", registrationId);
                params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("country", _Current.getRegion().urlCode.toLowerCase());
                params.put("push_enabled", AppConstants.NOTIFICATION_ENABLED_VALUE + "");
                params.put("app_id", "" + 7);
                Log.e("push", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + _Current.getRegion().urlCode.toLowerCase());
                // On success, the returned "id" becomes the device id that
                // RegistrationIntentService later passes to Update.
                FICPostRequest request = new FICPostRequest(AppConstants.NOTIFICATION_REGISTER_URL, params, successListener(), errorListener());
                request.setTag(REQUEST_TAG);
                RequestManager.getRequestQueue().add(request);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        private void cancel(String message) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
            } catch (Exception ex) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Only a non-null "id" is stored, and a getInt failure cancels this tag's
                    // requests.
                    if (response.has("id") && !response.isNull("id")) {
                        try {
                            AppManager.setPushNotificationsDeviceId(response.getInt("id"));
                        } catch (Exception ex) {
                            cancel(ex.getMessage());
                        }
                    }
                }
            };
        }

        private FICErrorListener errorListener() {
            return new FICErrorListener() {

                @Override
                public void onServerErrorResponse(VolleyError error) {
                    // A failure with no JSON body, such as a timeout, arrives here.
                    cancel(error.getMessage());
                }

                @Override
                public void onErrorResponse(JSONObject response) {
                    try {
                        cancel(response.getString("message"));
                    } catch (Exception ex) {
                        cancel(ex.getMessage());
                    }
                }
            };
        }
    }
}
