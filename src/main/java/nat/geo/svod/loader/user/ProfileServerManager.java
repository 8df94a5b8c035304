/*
 * Sends profile-management POST requests (PIN create, update and reset, rating change, email
 * verification, avatar upload, and profile delete, edit and create) through the shared Volley
 * queue and reports each outcome. Every inner class follows the same path: startRequest packs
 * string parameters into a TreeMap, wraps them in a FICPostRequest with a success and an error
 * listener, tags it with the class's own tag and enqueues it, while a local cancel drops every
 * queued request with that tag and reports failure. The four PIN and rating classes report only
 * through BusProvider events, and on success the first three write the change into _Current's
 * profile. The other five report to an optional listener given to the constructor, and all of them
 * except EmailVerify also post bus events. The classes are non-static inner classes, so an
 * instance needs an enclosing object, e.g. new ProfileServerManager().new Delete(listener).
 */
package nat.geo.svod.loader.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Create_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Create_Success;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Delete_Success;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Edit_Success;
import nat.geo.svod.events.FICUser.Event_User_PIN_Failed;
import nat.geo.svod.events.FICUser.Event_User_PIN_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Avatar;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Delete;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Edit;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Verify;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class ProfileServerManager {

    /**
     * Sets a profile's first PIN, sending profileId and pin; it has no listener and reports only
     * through the PIN success and PIN failed bus events.
     */
    public class CreatePIN {
        /**
         * Shared by every CreatePIN request, so cancel on one failure also drops any other
         * CreatePIN request still waiting in the queue.
         */
        private static final String REQUEST_TAG = "request_profile_pin_create";

        /**
         * profileId goes out as its decimal text, e.g. 12 becomes "12"; any exception while
         * building or enqueuing the request goes to cancel and then to a further PIN-failed event
         * without a message.
         */
        public void startRequest(int profileId, String pin) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");
                mParams.put("pin", pin);

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getPINCreateUrl(),
                        mParams, successListener(pin), errorListener());

                req.setTag(REQUEST_TAG);

                // The request runs later on the shared queue and reports through the listeners
                // built above, so startRequest returns before any outcome is known.
                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
                BusProvider.getInstance().post(new Event_User_PIN_Failed());
            }
        }

        /**
         * Drops all queued requests carrying this tag and posts a PIN-failed event with msg, which
         * is null when the exception had no message; exceptions in here are swallowed so that
         * reporting a failure never throws back into a Volley callback.
         */
        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_PIN_Failed(msg));
            } catch (Exception ignored) {
            }
        }

        /**
         * The pin is captured so that the success path stores the same value the request sent.
         */
        private Response.Listener<JSONObject> successListener(final String pin) {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success needs a "result" key equal to "success" in any letter case, e.g.
                        // "SUCCESS" also passes; a missing key or any other value posts a
                        // PIN-failed event without a message and leaves the stored profile
                        // unchanged.
                        if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                            //update the profile in current
                            if (_Current.getProfile() != null) {
                                // Marks the current profile's PIN as this pin and enabled; when no
                                // profile is current this step is skipped and the success event is
                                // still posted.
                                _Current.getProfile().pinUpdated(pin, true);
                            }

                            //success
                            BusProvider.getInstance().post(new Event_User_PIN_Success());
                        } else {
                            //no success response
                            BusProvider.getInstance().post(new Event_User_PIN_Failed());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        //post fail event
                        cancel(ex.getMessage());
                        BusProvider.getInstance().post(new Event_User_PIN_Failed());
                    }
                }
            };
        }

        /**
         * Covers both failure paths of FICErrorListener: a VolleyError, whose message may be null,
         * or a JSON error body, whose "message" text is passed to cancel, falling back to the
         * JSONException's message when that key is absent.
         */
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }


    /**
     * Changes a profile's PIN, its enabled flag, or both, authorised by the current pin; results
     * go only to the PIN bus events.
     */
    public class UpdatePIN {
        private static final String REQUEST_TAG = "request_profile_pg_pin_edit";

        public void startRequest(int profileId, String pin, String newPin, boolean enabled) {
            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");
                // The enabled flag travels as "1" or "0".
                mParams.put("enabled", enabled ? "1" : "0");
                mParams.put("pin", pin);
                //if the new pin is the same as old do not pass anything to server i.e. keep the current pin
                if (!newPin.equalsIgnoreCase(pin) && ! TextUtils.isEmpty(newPin)) {
                    mParams.put("new-pin", newPin);
                }

                // The PIN given to the success listener is chosen by whether new-pin made it into
                // the map, so the two always agree.
                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getPINEditUrl(),
                        mParams, successListener(mParams.containsKey("new-pin") ? newPin : pin, enabled), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
                BusProvider.getInstance().post(new Event_User_PIN_Failed());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_PIN_Failed(msg));
            } catch (Exception ignored) {
            }
        }

        /**
         * newPin here is the PIN startRequest chose, not necessarily the caller's newPin argument;
         * in the "1234" and "1234" example it is the old pin.
         */
        private Response.Listener<JSONObject> successListener(final String newPin, final boolean enabled) {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                            //update the profile in current
                            if (_Current.getProfile() != null) {
                                // Stores the PIN the server keeps: newPin only when new-pin was
                                // included in the request.
                                _Current.getProfile().pinUpdated(newPin, enabled);
                            }

                            //success
                            BusProvider.getInstance().post(new Event_User_PIN_Success());
                        } else {
                            //no success
                            BusProvider.getInstance().post(new Event_User_PIN_Failed());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        //post fail event
                        cancel(ex.getMessage());
                        BusProvider.getInstance().post(new Event_User_PIN_Failed());
                    }
                }
            };
        }

        /**
         * Same two failure paths as in CreatePIN, ending in this class's cancel and its own tag.
         */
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Changes a profile's rating classification through the same PIN edit URL that UpdatePIN uses,
     * sending pin and enabled with it, and reports through the same PIN bus events; its separate
     * tag keeps its cancel from dropping UpdatePIN requests.
     */
    public class UpdatePGRating {
        private static final String REQUEST_TAG = "request_profile_pg_edit";

        public void startRequest(int profileId, String pin, int pgRatingId, boolean enabled) {
            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");
                mParams.put("enabled", enabled ? "1" : "0");
                mParams.put("pin", pin);
                // pgRatingId goes out as serie-classification, e.g. 3 becomes "3".
                mParams.put("serie-classification", pgRatingId + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getPINEditUrl(),
                        mParams, successListener(pgRatingId), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
                BusProvider.getInstance().post(new Event_User_PIN_Failed());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_PIN_Failed(msg));
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener(final int pgRatingId) {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                            //update the profile in current
                            if (_Current.getProfile() != null) {
                                // Only the rating is written locally; the pin and enabled values
                                // sent with the request are not stored on success.
                                _Current.getProfile().pgRatingUpdated(pgRatingId);
                            }

                            //success
                            BusProvider.getInstance().post(new Event_User_PIN_Success());
                        } else {
                            //no success
                            BusProvider.getInstance().post(new Event_User_PIN_Failed());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        //post fail event
                        cancel(ex.getMessage());
                        BusProvider.getInstance().post(new Event_User_PIN_Failed());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Asks the server to reset a profile's PIN, sending only profileId, and reports through the
     * PIN bus events.
     */
    public class ResetPIN {
        private static final String REQUEST_TAG = "request_profile_pg_pin_reset";

        public void startRequest(int profileId) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getPINResetUrl(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
                BusProvider.getInstance().post(new Event_User_PIN_Failed());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_PIN_Failed(msg));
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any response that reaches this listener counts as success: the "result"
                    // field is not read and the current profile is left unchanged.
                    try {
                        //success
                        BusProvider.getInstance().post(new Event_User_PIN_Success());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        //post fail event
                        cancel(ex.getMessage());
                        BusProvider.getInstance().post(new Event_User_PIN_Failed());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Asks the server to verify a profile's email; outcomes go only to the listener, and no bus
     * events are posted.
     */
    public class EmailVerify {

        /**
         * Public and nullable; every callback checks for null, so with no listener the outcome
         * goes unreported.
         */
        public Listener_User_FIC_Profile_Verify listener;
        private static final String REQUEST_TAG = "request_profile_verify_tag";

        public EmailVerify(Listener_User_FIC_Profile_Verify listener) {
            this.listener = listener;
        }

        public void startRequest(int profileId) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getProfileEmailVerifyURL(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                if (listener != null)
                    listener.listener_user_fic_profile_verify_failed(msg);
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success needs no particular body; if the listener's success callback throws,
                    // cancel reports a failure to the same listener.
                    try {
                        if (listener != null)
                            listener.listener_user_fic_profile_verify_success();

                    } catch (Exception ex) {
                        cancel(ex.getMessage());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Uploads a profile avatar and hands the server's stored image back to the listener as a
     * FICBaseImage.
     */
    public class AvatarUpload {

        public Listener_User_FIC_Profile_Avatar listener;
        private static final String REQUEST_TAG = "request_profile_avatar_tag";

        public AvatarUpload(Listener_User_FIC_Profile_Avatar listener) {
            this.listener = listener;
        }

        public void startRequest(int profileId, Bitmap bitmap) {

            try {
                //resize the bitmap
                Bitmap resized = ImageUtils.scaleBitmap(bitmap, 600.0F, 600.0F, true);
                String base64 = ImageUtils.getBase64String(resized);

                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");
                mParams.put("avatar", base64);

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getProfileAvatarURL(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        /**
         * Posts Event_User_FIC_Profile_Create_Failed before calling the listener, so subscribers
         * to that event also hear about avatar failures.
         */
        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Create_Failed());//post fail event
                if (listener != null)
                    listener.listener_user_fic_profile_avatar_failed(msg);
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //parse the response
                        JSONObject jAvatar = response.getJSONObject("avatar");

                        FICBaseImage avatar = new FICBaseImage(jAvatar);

                        if (listener != null)
                            listener.listener_user_fic_profile_avatar_success(avatar);

                    } catch (Exception ex) {
                        //post fail event
                        cancel(ex.getMessage());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Deletes a profile by id and reports to both the bus and the optional listener.
     */
    public class Delete {

        public Listener_User_FIC_Profile_Delete listener;
        private static final String REQUEST_TAG = "request_profile_delete_tag";

        public Delete(Listener_User_FIC_Profile_Delete listener) {
            this.listener = listener;
        }

        public void startRequest(int profileId) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getProfileDeleteURL(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                // Failure goes out as Event_User_FIC_Profile_Create_Failed, so subscribers to that
                // event also see delete failures, before the listener is told.
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Create_Failed());//post fail event
                if (listener != null)
                    listener.listener_user_fic_profile_delete_failed(msg);
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //post success event
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Delete_Success());

                        if (listener != null)
                            listener.listener_user_fic_profile_delete_success();

                    } catch (Exception ex) {
                        //post fail event
                        cancel(ex.getMessage());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Updates a profile's details and reports to both the optional listener and the bus.
     */
    public class Edit {

        public Listener_User_FIC_Profile_Edit listener;
        private static final String REQUEST_TAG = "request_profile_edit_tag";

        public Edit(Listener_User_FIC_Profile_Edit listener) {
            this.listener = listener;
        }

        /**
         * Every text argument is joined with "", so a null one is sent as the text "null"; the
         * notifications and isKid booleans go out as "1" or "0".
         */
        public void startRequest(int profileId, String name, String gender, String birthdate, String email, boolean notifications, boolean isKid) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("profileId", profileId + "");
                mParams.put("name", name + "");
                mParams.put("gender", gender + "");
                mParams.put("birthdate", birthdate + "");
                mParams.put("email", email + "");
                // serie-classification carries the profile's current rating, so an edit keeps
                // it. The current profile holds the latest one.
                Profile profile = _Current.getProfile() != null && _Current.getProfile().id == profileId ? _Current.getProfile() : _Current.getAccount().getProfileById(profileId);
                // profile is the current one when its id matches, else the account's profile with
                // that id; if no account is set the lookup throws and cancel reports failure. A
                // profile rated 3 sends "3", while a null profile or a null rating sends "1".
                mParams.put("serie-classification", (profile != null && profile.getPgRating() != null ? profile.getPgRating().id : 1) + "");
                mParams.put("notifications", (notifications == true ? 1 : 0) + "");
                mParams.put("isKid", (isKid == true ? 1 : 0) + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getProfileEditURL(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        /**
         * Unlike Create and Delete, this cancel tells the listener before posting the bus event.
         */
        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);

                if (listener != null)
                    listener.listener_user_fic_profile_edit_failed(msg);

                BusProvider.getInstance().post(new Event_User_FIC_Profile_Create_Failed());//post fail event
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //post success event
                        if (listener != null)
                            listener.listener_user_fic_profile_edit_success();

                        // Posted only after the listener returns, so an exception from the
                        // listener skips this event and becomes a failure report instead.
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Edit_Success());
                    } catch (Exception ex) {
                        //post fail event
                        cancel(ex.getMessage());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Creates a profile under a user account and returns the server's new profile id to bus
     * subscribers and to the listener.
     */
    public class Create {

        public Listener_User_FIC_Profile_Create listener;
        private static final String REQUEST_TAG = "request_profile_create_tag";

        public Create(Listener_User_FIC_Profile_Create listener) {
            this.listener = listener;
        }

        /**
         * Takes the owning userId rather than a profileId; serie-classification is fixed at "1"
         * for every new profile.
         */
        public void startRequest(int userId, String name, String gender, String birthdate, String email, boolean notifications, boolean isKid) {

            try {
                TreeMap<String, String> mParams = new TreeMap<String, String>();
                mParams.put("userId", userId + "");
                mParams.put("name", name + "");
                mParams.put("gender", gender + "");
                mParams.put("birthdate", birthdate + "");
                mParams.put("email", email + "");
                mParams.put("serie-classification", "1");
                mParams.put("notifications", (notifications == true ? 1 : 0) + "");
                mParams.put("isKid", (isKid == true ? 1 : 0) + "");

                FICPostRequest req = new FICPostRequest(
                        AppConstantsUser.getProfileCreateURL(),
                        mParams, successListener(), errorListener());

                req.setTag(REQUEST_TAG);

                RequestManager.getRequestQueue().add(req);
            } catch (Exception ex) {
                cancel(ex.getMessage());
            }
        }

        private void cancel(String msg) {
            try {
                RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Create_Failed());//post fail event

                if (listener != null)
                    listener.listener_user_fic_profile_create_failed(msg);
            } catch (Exception ignored) {
            }
        }

        private Response.Listener<JSONObject> successListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //parse the response
                        int newId = response.getInt("profileId");

                        //post success event
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Create_Success(newId));

                        // The listener gets the same id as the bus event, after that event has
                        // been posted.
                        if (listener != null)
                            listener.listener_user_fic_profile_create_success(newId);

                    } catch (Exception ex) {
                        //post fail event
                        cancel(ex.getMessage());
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
                    } catch (Exception e) {
                        cancel(e.getMessage());
                    }
                }
            };
        }
    }
}
