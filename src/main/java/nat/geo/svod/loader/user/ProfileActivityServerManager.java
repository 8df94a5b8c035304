/*
 * Sends profile requests to the server. Static calls add and remove favourites and add, remove or
 * update continue-watching entries, and the inner Load class fetches a profile's activity. The
 * static calls report only through bus events, and they count a response as success only when its
 * "result" field equals "success" in any case. Each kind of request carries its own tag, and error
 * and exception paths cancel the matching tag, dropping every pending request of that kind. An
 * update chains two requests: a removal whose success listener starts the add. Load checks email
 * verification first, unless the current profile already has it cached, then loads the activity
 * and reports to a listener and the bus.
 */
package nat.geo.svod.loader.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Activity_Load_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Activity_Load_Success;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Activity_Load;
import nat.geo.svod.model.user.ProfileActivity;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class ProfileActivityServerManager {
    /**
     * Add and remove favourite share this tag, so a failure in either drops pending requests of
     * both.
     */
    private static final String REQUEST_PROFILE_FAVOURITE = "profile_favourite";
    private static final String REQUEST_PROFILE_ADD_CONTINUE_WATCHING = "profile_add_continue_watching";
    private static final String REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING = "profile_remove_continue_watching";

    /**
     * Public, so callers can drop all pending requests for any one tag. Exceptions from the queue
     * are swallowed.
     */
    public static void cancel(String tag){
        try {
            RequestManager.getRequestQueue().cancelAll(tag);
        } catch (Exception e) {}
    }

    /**
     * Add and remove favourite send the same three fields and differ only in their URL and in
     * whether the success event asks for a message. If building or queueing the request fails, the
     * tag is cancelled but no failed event is posted.
     */
    public static void addFavourite(int profileId, AppConstantsUser.ProfileItemType itemType, int itemId){
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", "" + profileId);
            params.put("itemType", itemType.name);
            params.put("itemId", "" + itemId);

            FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileAddFavouriteURL(), params, favouriteSuccessListener(true), favouriteErrorListener());
            request.setTag(REQUEST_PROFILE_FAVOURITE);
            RequestManager.getRequestQueue().add(request);
        } catch(Exception ex) { cancel(REQUEST_PROFILE_FAVOURITE);}
    }

    public static void removeFavourite(int profileId, AppConstantsUser.ProfileItemType itemType, int itemId){
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("profileId", "" + profileId);
            params.put("itemType", itemType.name);
            params.put("itemId", "" + itemId);

            FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileRemoveFavouriteURL(), params, favouriteSuccessListener(false), favouriteErrorListener());
            request.setTag(REQUEST_PROFILE_FAVOURITE);
            RequestManager.getRequestQueue().add(request);
        } catch(Exception ex) { cancel(REQUEST_PROFILE_FAVOURITE);}
    }

    /**
     * The flag is true for additions and false for removals, and it travels in the success event.
     * Any other result value, or none, posts a failed event; a parsing exception also cancels the
     * favourite tag before posting one.
     */
    private static Response.Listener<JSONObject> favouriteSuccessListener(final boolean showSuccessMessage){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Success(showSuccessMessage, AppConstantsUser.ProfileLoadType.FAVOURITE));
                    }else{
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_FAVOURITE);
                    BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
                }
            }
        };
    }

    private static FICErrorListener favouriteErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                cancel(REQUEST_PROFILE_FAVOURITE);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
            @Override
            public void onErrorResponse(JSONObject response) {
                cancel(REQUEST_PROFILE_FAVOURITE);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
        };
    }


    /**
     * Unlike the favourite calls, a failure while building or queueing here also posts a failed
     * event. Progress is sent as decimal text, so 120 becomes "120".
     */
    public static void addContinueWatching(int userId, int profileId, AppConstantsUser.ProfileItemType type, int itemId, int progress){
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", "" + userId);
            params.put("profileId", "" + profileId);
            params.put("itemType", "show-episode");   //hardcoded
            params.put("itemId", "" + itemId);
            params.put("progress", "" + progress);

            FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileAddCWURL(), params, addContinueWatchingSuccessListener(), addContinueWatchingErrorListener());
            request.setTag(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
            RequestManager.getRequestQueue().add(request);
        } catch(Exception ex) {
            cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
            BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
        }
    }

    /**
     * Success posts a continue-watching event that asks for no message.
     */
    private static Response.Listener<JSONObject> addContinueWatchingSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Success(false, AppConstantsUser.ProfileLoadType.CONTINUEWATCHING));
                    }else{
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
                    }
                } catch (Exception e) {
                    // An exception here cancels the tag but, unlike a non-success result, posts no
                    // failed event.
                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
                }
            }
        };
    }

    private static FICErrorListener addContinueWatchingErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
            @Override
            public void onErrorResponse(JSONObject response) {
                cancel(REQUEST_PROFILE_ADD_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
        };
    }

    /**
     * Plain removal: its success listener posts a continue-watching success event.
     */
    public static void removeContinueWatching(int userId, int profileId, AppConstantsUser.ProfileItemType type, int itemId) {
        removeContinueWatching(userId, profileId, type, itemId, removeContinueWatchingSuccessListener());
    }

    /**
     * An update is a removal followed by an add: the removal's success listener holds the same ids
     * and the new progress, and it starts addContinueWatching. For example, update(1, 2, t, 3, 50)
     * first posts userId 1, profileId 2 and itemId 3 to the remove URL. Only if that returns
     * "success" does it post the same ids with progress 50 to the add URL, and the final success
     * event then comes from the add's listener.
     */
    public static void updateContinueWatching(final int userId, final int profileId, final AppConstantsUser.ProfileItemType type, final int itemId, final int progress) {
        removeContinueWatching(userId, profileId, type, itemId, updateContinueWatchingSuccessListener(userId, profileId, type, itemId, progress));
    }

    /**
     * Both removal paths use this method. The caller chooses what happens on success, while errors
     * always go through the same removal error listener.
     */
    public static void removeContinueWatching(int userId, int profileId, AppConstantsUser.ProfileItemType type, int itemId, Response.Listener<JSONObject> successListener){
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("userId", "" + userId);
            params.put("profileId", "" + profileId);
            params.put("itemType", "show-episode");  //hardcoded
            params.put("itemId", "" + itemId);

            FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileRemoveCWURL(), params, successListener, removeContinueWatchingErrorListener());
            request.setTag(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
            RequestManager.getRequestQueue().add(request);
        } catch(Exception ex) {
            cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
            BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
        }
    }

    private static Response.Listener<JSONObject> updateContinueWatchingSuccessListener(final int userId, final int profileId, final AppConstantsUser.ProfileItemType type, final int itemId, final int progress) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the removal does not return "success", a failed event is posted and the
                    // add is never sent.
                    if(response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        addContinueWatching(userId, profileId, type, itemId, progress);
                    }else{
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception cancels pending removals but posts no event.
                    cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                }
            }
        };
    }

    private static Response.Listener<JSONObject> removeContinueWatchingSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Success(false, AppConstantsUser.ProfileLoadType.CONTINUEWATCHING));
                    }else{
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                }
            }
        };
    }

    /**
     * Server errors and error bodies are handled alike: the removal tag is cancelled and a failed
     * event is posted.
     */
    private static FICErrorListener removeContinueWatchingErrorListener(){
        return new FICErrorListener() {
            @Override
            public void onServerErrorResponse(VolleyError error) {
                cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
            @Override
            public void onErrorResponse(JSONObject response) {
                cancel(REQUEST_PROFILE_REMOVE_CONTINUE_WATCHING);
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Generic_Action_Failed(false));
            }
        };
    }


    /**
     * Each instance holds one listener and its load settings. Both tags are shared by all
     * instances, so cancel on one instance also drops pending requests started by others.
     */
    public class Load{
        private static final String LOAD_REQUEST_TAG = "request_profile_activity_tag";
        private static final String EMAIL_VERIFY_REQUEST_TAG = "request_profile_verify_tag";

        private Listener_User_FIC_Profile_Activity_Load listener;
        /**
         * When true, a loaded activity is also stored on the current profile.
         */
        private boolean refreshData;
        /**
         * Passed unchanged in the success event, so subscribers can tell which load finished.
         */
        private AppConstantsUser.ProfileLoadType profileLoadType;

        /**
         * Defaults to no refresh of the current profile and load type ALL.
         */
        public Load(Listener_User_FIC_Profile_Activity_Load listener){ this(listener,false,AppConstantsUser.ProfileLoadType.ALL); }
        public Load(Listener_User_FIC_Profile_Activity_Load listener, boolean refreshData, AppConstantsUser.ProfileLoadType profileLoadType){
            this.listener = listener;
            this.refreshData = refreshData;
            this.profileLoadType = profileLoadType;
        }

        /**
         * The flag tells which stage failed: false during email verification, true during the
         * activity load. The listener is told before the event is posted.
         */
        private void cancel(boolean isEmailVerified, String message){
            try {
                RequestManager.getRequestQueue().cancelAll( LOAD_REQUEST_TAG );
                RequestManager.getRequestQueue().cancelAll( EMAIL_VERIFY_REQUEST_TAG );

                if(listener!=null){listener.listener_user_fic_profile_activity_load_failed(isEmailVerified, message);}
                BusProvider.getInstance().post(new Event_User_FIC_Profile_Activity_Load_Failed(isEmailVerified, message));
            } catch (Exception e) {}
        }

        /**
         * Verification is skipped only when the current profile has this id and is already marked
         * verified. A different or missing current profile always goes through verification first.
         */
        public void startRequest(int userId, int profileId){
            if(_Current.getProfile()!=null && _Current.getProfile().id==profileId && _Current.getProfile().isEmailVerified){
                startActivityLoad(userId, profileId);
            }else{
                startEmailVerify(userId, profileId);
            }
        }

        private void startEmailVerify(final int userId, final int profileId){
            try {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("profileId", "" + profileId);

                FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileVerifyURL(), params, verifySuccessListener(userId, profileId), verifyErrorListener(profileId));
                request.setTag( EMAIL_VERIFY_REQUEST_TAG );
                RequestManager.getRequestQueue().add(request);
            } catch(Exception ex) { cancel(false, ex.getMessage()); }
        }

        private Response.Listener<JSONObject> verifySuccessListener(final int userId, final int profileId){
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only result "yes" counts as verified. The flag is cached on the current
                        // profile, when it is the one checked, so that later loads for it skip this step.
                        if(response.has("result") && response.getString("result").equalsIgnoreCase("yes")) {
                            if(_Current.getProfile()!=null && _Current.getProfile().id==profileId)_Current.getProfile().isEmailVerified = true;
                            startActivityLoad(userId, profileId);
                       }else{
                            // Any other result clears the cached flag when the current profile is
                            // the one checked, and so does a parsing error, so the next load
                            // verifies again. The result text itself becomes the failure message.
                            if(_Current.getProfile()!=null && _Current.getProfile().id==profileId) _Current.getProfile().isEmailVerified = false;
                            cancel(false, response.getString( "result" ));
                        }
                    } catch (Exception ex) {
                        if(_Current.getProfile()!=null && _Current.getProfile().id==profileId) _Current.getProfile().isEmailVerified = false;
                        cancel(false, ex.getMessage());
                    }
                }
            };
        }

        /**
         * The server-error path leaves the cached flag untouched; only an error body clears it.
         */
        private FICErrorListener verifyErrorListener(final int profileId){
            return new FICErrorListener(){
                @Override
                public void onServerErrorResponse(VolleyError error) { cancel(false, error.getMessage()); }
                @Override
                public void onErrorResponse(JSONObject response) {
                    try{
                        // The if guards only the flag reset, so cancel runs for every error body.
                        // If the body has no message, getString throws, and the catch reports the
                        // exception's text instead.
                        if(_Current.getProfile()!=null && _Current.getProfile().id==profileId)_Current.getProfile().isEmailVerified = false; cancel(false, response.getString("message"));
                    }catch (Exception ex){cancel(false, ex.getMessage());}
                }
            };
        }

        /**
         * Reached directly from startRequest, or after verification returns "yes"; every failure
         * from here on reports the email as verified.
         */
        private void startActivityLoad(int userId, int profileId){
            try {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("user", "" + userId);
                params.put("profile", "" + profileId);

                FICPostRequest request = new FICPostRequest(AppConstantsUser.getProfileActivityURL(), params, activitySuccessListener(), activityErrorListener());
                request.setTag( LOAD_REQUEST_TAG );
                RequestManager.getRequestQueue().add(request);
            } catch(Exception ex) { cancel(true, ex.getMessage()); }
        }

        private Response.Listener<JSONObject> activitySuccessListener(){
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        ProfileActivity result = new ProfileActivity( response );
                        // Storing needs a current profile. If there is none, the call throws, and
                        // the load is reported as failed even though the activity parsed.
                        if(refreshData){ _Current.getProfile().setProfileActivity( result ); }

                        if(listener!=null){listener.listener_user_fic_profile_activity_load_success(result);}
                        BusProvider.getInstance().post(new Event_User_FIC_Profile_Activity_Load_Success(result, profileLoadType));
                    } catch (Exception e) {cancel(true, e.getMessage());}
                }
            };
        }

        private FICErrorListener activityErrorListener(){
            return new FICErrorListener(){
                @Override
                public void onServerErrorResponse(VolleyError error) { cancel(true, error.getMessage()); }
                @Override
                public void onErrorResponse(JSONObject response) {
                    // Same pattern as verification: the server's message if present, otherwise the
                    // text of the exception its absence raises.
                    try{cancel(true, response.getString("message"));
                    }catch (Exception ex){cancel(true, ex.getMessage());}
                }
            };
        }
    }
}
