/*
 * Sends account requests to the server through the shared Volley queue and reports their outcomes.
 * Create registers an account and Load fetches one, and each reports its outcome twice: to an
 * optional listener and as an event on the shared bus. RegisterPurchase posts a store receipt; it
 * has no listener and posts no events. Each inner class tags its requests with a fixed string, and
 * its cancel drops every queued request carrying that tag. The classes are inner, not static, so
 * callers need an AccountServerManager instance to build one.
 */
package nat.geo.svod.loader.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.TreeMap;

import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Create_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Create_Success;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Load_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Load_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServerManager{
    /**
     * Matched against the server's error message ignoring case; Create routes this failure into
     * its success path, so repeating a registration still ends in success.
     */
    private static final String ALREADY_EXISTS_MESSAGE = "User already exists";
    public class Create{
        private static final String REQUEST_TAG = "request_account_create_tag";
        public Listener_User_FIC_Account_Create listener;

        public Create(Listener_User_FIC_Account_Create listener) { this.listener = listener;}
        /**
         * Failure path for every stage of Create. The tag is shared by all Create instances, so
         * this also drops pending create requests started by other instances. The failed event is
         * posted before the listener hears of it, and exceptions raised here are swallowed.
         */
        private void cancel(String message){
            try {
                RequestManager.getRequestQueue().cancelAll( REQUEST_TAG );

                BusProvider.getInstance().post(new Event_User_FIC_Account_Create_Failed());
                if(listener!=null) { listener.listener_user_fic_account_create_failed(message); }
            } catch (Exception e) {}
        }

        public void startRequest(String identifier, String type) {
            try {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("identifier", identifier);
                params.put("type", type);
                // Sends the current region's URL code in lower case, so a code "AB" is sent as
                // "ab". A null region throws, and the catch turns that into a failure.
                params.put("territory", _Current.getRegion().urlCode.toLowerCase());
                params.put("client", "android");

                // Nothing is returned here; the result arrives later through the listeners built
                // below.
                FICPostRequest request = new FICPostRequest(AppConstantsUser.getAccountCreateURL(), params, successListener(), errorListener());
                request.setTag( REQUEST_TAG );
                RequestManager.getRequestQueue().add(request);
            } catch(Exception ex) { cancel(ex.getMessage()); }
        }

        private Response.Listener<JSONObject> successListener(){
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing or non-numeric userId throws and becomes a failure. The id is
                        // passed on as text, so 42 is delivered as "42".
                        int userId = response.getInt( "userId" );

                        BusProvider.getInstance().post(new Event_User_FIC_Account_Create_Success("" + userId));
                        if(listener!=null){listener.listener_user_fic_account_create_success(""+userId);}
                    } catch (Exception e) {cancel(e.getMessage());}
                }
            };
        }

        private FICErrorListener errorListener(){
            return new FICErrorListener(){
                @Override
                public void onServerErrorResponse(VolleyError error) { cancel(error.getMessage() + " onServerErrorResponse VolleyError"); }
                @Override
                public void onErrorResponse(JSONObject response) {
                    try{
                        String result = "";
                        if(response.has("result")){result = response.getString( "result" );}

                        String message = "";
                        if(response.has("message")){message = response.getString( "message" );}

                        // A missing key leaves its value as the empty string, so a body without a
                        // message goes to cancel. When the server says the user already exists,
                        // success is reported with the identifier from the stored account info,
                        // not with a numeric id from the response.
                        if(message.equalsIgnoreCase(ALREADY_EXISTS_MESSAGE)){
                            BusProvider.getInstance().post(new Event_User_FIC_Account_Create_Success(_Current.getAccountStoredInfo().getUserIdentifier()));
                            if(listener!=null){ listener.listener_user_fic_account_create_success(_Current.getAccountStoredInfo().getUserIdentifier());}
                        }else {
                            cancel(message + "onErrorResponse Custom Message ");
                        }
                    }catch (Exception ex){
                        cancel(ex.getMessage() + " onErrorResponse");
                    }
                }
            };
        }
    }


    public class Load{
        private static final String REQUEST_TAG = "request_account_load_tag";
        public Listener_User_FIC_Account_Load listener;

        public Load(Listener_User_FIC_Account_Load listener) { this.listener = listener; }
        /**
         * Same steps as Create's cancel, except that the listener is told before the event is
         * posted.
         */
        private void cancel(String message){
            try {
                RequestManager.getRequestQueue().cancelAll( REQUEST_TAG );

                if(listener!=null){listener.listener_user_fic_account_load_failed(message);}
                BusProvider.getInstance().post(new Event_User_FIC_Account_Load_Failed());
            } catch (Exception e) {}
        }

        public void startRequest(String userIdentifier){
            try {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("user", userIdentifier);

                FICPostRequest request = new FICPostRequest(AppConstantsUser.getAccountLoadURL(), params, successListener(), errorListener());
                request.setTag( REQUEST_TAG );
                RequestManager.getRequestQueue().add(request);
            } catch(Exception ex) { cancel(ex.getMessage()); }
        }

        private Response.Listener<JSONObject> successListener(){
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A body whose result is "error", in any case, counts as a failure, and
                        // the text passed on is that result value itself. Any other body,
                        // including one with no result, is parsed as the account.
                        if(response.has("result") && response.getString("result").equalsIgnoreCase("error")){
                            cancel(response.getString("result"));
                        }else {

                            Account result = new Account( response );
                            if(result==null) {  cancel(""); }

                            if(listener!=null){listener.listener_user_fic_account_load_success(result);}
                            BusProvider.getInstance().post(new Event_User_FIC_Account_Load_Success(result));
                        }
                    } catch (JSONException e) {cancel(e.getMessage());}
                }
            };
        }

        private FICErrorListener errorListener(){
            return new FICErrorListener(){
                @Override
                public void onServerErrorResponse(VolleyError error) { cancel(error.getMessage()); }
                @Override
                public void onErrorResponse(JSONObject response) {
                    // Uses the server's message. If the body has none, getString throws, and the
                    // whole body as JSON text becomes the failure message.
                    try{cancel(response.getString("message"));
                      }catch (Exception ex){cancel(response.toString());}
                }
            };
        }
    }


    public class RegisterPurchase{
        private static final String REQUEST_TAG = "request_account_purchase_tag";

        /**
         * RegisterPurchase has no listener or events, so on failure it only drops pending purchase
         * requests carrying this tag.
         */
        private void cancel(String message){ try { RequestManager.getRequestQueue().cancelAll( REQUEST_TAG ); } catch (Exception e) {} }

        public void startRequest(int userId, String receipt){
            // Keeps only the part of the receipt before its first "..". "abc..def" becomes "abc",
            // a receipt starting with ".." becomes empty, and one without ".." is sent whole. This
            // runs outside the try, so a null receipt throws to the caller.
            String trimmedReceipt = receipt.contains("..")?receipt.substring(0,receipt.indexOf("..")):receipt ;

            try {
                TreeMap params = new TreeMap<>();
                params.put("userId", "" + userId);
                params.put("receipt", trimmedReceipt);
                params.put("store", "play");

                FICPostRequest request = new FICPostRequest(AppConstantsUser.getRegisterPurchaseUrl(), params, successListener(), errorListener());
                request.setTag( REQUEST_TAG );
                RequestManager.getRequestQueue().add(request);
            } catch(Exception ex) { cancel(ex.getMessage()); }
        }

        private Response.Listener<JSONObject> successListener(){
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.has("result")){
                            // Only a result of "error" triggers cancel. Any other body, or one
                            // without a result, is accepted with no further action.
                            if(response.getString("result").equalsIgnoreCase("error")){ cancel(response.getString("result")); }
                        }
                    } catch (JSONException e) {cancel(e.getMessage());}
                }
            };
        }

        private FICErrorListener errorListener(){
            return new FICErrorListener(){
                @Override
                public void onServerErrorResponse(VolleyError error) { cancel(error.getMessage()); }
                @Override
                public void onErrorResponse(JSONObject response) {
                    try{ cancel(response.getString("message"));
                    }catch (Exception ex){ cancel(response.toString());}
                }
            };
        }
    }
}
