/*
 * Obtains the token a video player needs before playback and reports it through a callback.
 * getObject picks the source from the current account. An IDPS account gets a per-channel token
 * fetched through its identity session. A purchase account, or a free episode with no account,
 * gets a POST to a fixed token endpoint, and any other case has no source and yields an empty
 * token. refreshToken stores the callback and starts the request, and asynchronous replies and
 * synchronous errors both end in a success or failure callback, with each failure also logged as a
 * player tracking event.
 */
package nat.geo.svod.model.akamai;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.TreeMap;

import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.FICRequests.FICErrorListener;
import nat.geo.svod.util.FICRequests.FICPostRequest;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.RequestManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class AkamaiVideoTokenGenerator {

    private static final String FIC_TOKEN_REQUEST_TAG = "fic_token_request_tag";
    /**
     * Used only when no auth manager with a package code is set.
     */
    private String ficTokenUrl;
	private AkamaiAuthManager akamaiAuthManager;
	private String akamaiPackageCode;
	/**
	 * Set by refreshToken, so the asynchronous handlers report to the callback stored by the
	 * latest call.
	 */
	private AkamaiVideoTokenInterface listener;
	
	public interface AkamaiVideoTokenInterface{
		public void tokenLoaded(String token);
		public void tokenFailed(String message);
	}

    /**
     * If reading the provider's package code throws, the code stays null. With no token URL set on
     * this path, refreshToken then falls through to the empty-token branch.
     */
    public static AkamaiVideoTokenGenerator getObject(boolean isFreeEpisode){
        AkamaiVideoTokenGenerator generator;
        if( _Current.getAccount() != null && _Current.getAccount().type == AppConstantsUser.AccountType.IDPS ){
            String packageCode = null;
            try{packageCode = _Current.getIDPSProvider().getFICProvider().packageCode;}catch(Exception e){}
            generator = new AkamaiVideoTokenGenerator(_Current.getAkamaiAuthManager(), packageCode);
        }else if( (_Current.getAccount() != null && _Current.getAccount().type == AppConstantsUser.AccountType.PURCHASE)
                    || (_Current.getAccount() == null && isFreeEpisode) ){
            generator = new AkamaiVideoTokenGenerator(AppData.getSettings().tokenDomain+"xx/ipad/akamai-token");
        }else{
            generator = new AkamaiVideoTokenGenerator();
        }
        return generator;
    }
	
	public AkamaiVideoTokenGenerator() {
	}
	
	public AkamaiVideoTokenGenerator(AkamaiAuthManager akamaiAuthManager) {
		this.akamaiAuthManager = akamaiAuthManager;
	}
	
	public AkamaiVideoTokenGenerator(AkamaiAuthManager akamaiAuthManager, String akamaiPackageCode) {
		this.akamaiAuthManager = akamaiAuthManager;
		this.akamaiPackageCode = akamaiPackageCode;
	}

    public AkamaiVideoTokenGenerator(String ficTokenUrl) {
        this.ficTokenUrl = ficTokenUrl;
    }
	
	public void setAkamaiPackageCode(String akamaiPackageCode){
		this.akamaiPackageCode = akamaiPackageCode;
	}
	
	/**
	 * Checks the sources in order: channel token, then token URL, then an immediate empty token.
	 * The else branch calls the argument directly, so a null argument there raises an exception
	 * that the catch only tracks.
	 */
	public void refreshToken(AkamaiVideoTokenInterface inInterface){
		this.listener = inInterface;
		try {
			if(akamaiAuthManager != null && !TextUtils.isEmpty(akamaiPackageCode)){
                getChannelToken(akamaiPackageCode);
			}else if(!TextUtils.isEmpty(ficTokenUrl) ) {
                getFICToken(ficTokenUrl);
            }
			else{
				inInterface.tokenLoaded("");
			}						
		} catch (Exception e) {
			GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),
	                "Player_Auth_Error",
	                null,
	                null,
	                null,
	                GoogleCustomDimen.buildCustomDimensions());
			if(inInterface != null){
				inInterface.tokenFailed(e.getMessage());
			}
		}

		
	}
	
	private void success(String token){
		if(listener != null){
			listener.tokenLoaded(token);
		}
	}
	
	/**
	 * A null or empty message is replaced by the app's default server error, so the callback
	 * always receives text.
	 */
	private void failed(String message){
		GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(),
                "Player_Auth_Error",
                null,
                null,
                null,
                GoogleCustomDimen.buildCustomDimensions());
		
		if(TextUtils.isEmpty(message)){
			message = AppMethods.getDefaultServerError();
		}
		if(listener != null){
			listener.tokenFailed(message);
		}
	}

	
	/**
	 * Throws synchronously when no auth manager is set, and refreshToken turns that into a
	 * failure.
	 */
	private void getChannelToken(String channelPackageCode) throws Exception {
		if(akamaiAuthManager==null){
			throw new Exception("Need reference to akamaiAuthManager to perform channel token request. Make sure this is set before requesting token");
		}
		
		AsyncHttpClient mClient = akamaiAuthManager.createClientWithCookie();
		final String url = akamaiAuthManager.getChannelTokenUrl(channelPackageCode);
		mClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				try{
					JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
					
					AkamaiAllowedPackages pck = new AkamaiAllowedPackages(jsonResponse);
					// A reply without a security token fails with the whole JSON as the message.
					if(TextUtils.isEmpty(pck.token)){
						Log.e("_DEBUG", "Package verification result: " + url + " " +responseBody);
						failed(jsonResponse.toString());
						return;
					}
					
					// The authorization field stays null when its key is absent, so only an
					// explicit true passes.
					if( Boolean.TRUE.equals(pck.authorization) ) {
						success(pck.token);
					} else {
						failed(jsonResponse.toString());
					}
				}catch(Exception e){
					e.printStackTrace();
					failed(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The status code with a trailing space is never empty, so no default message is
				// substituted; a 403 gives the message "403 ".
				failed(statusCode + " ");
			}});	
	}

    private void getFICToken(String ficTokenUrl){
        // Cancels any earlier token request still queued, so a superseded request does not deliver
        // its reply to the callback.
        RequestManager.getRequestQueue().cancelAll(FIC_TOKEN_REQUEST_TAG);

        TreeMap<String, String> params = new TreeMap<String, String>();
        // Unix time in seconds, so 1234567890123 ms becomes "1234567890". The TreeMap keeps the
        // parameters sorted by key.
        params.put("timestamp", (Long)(System.currentTimeMillis() / 1000) + "");

        FICPostRequest request = new FICPostRequest(ficTokenUrl,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            Log.e("_DEBUG_P", "loadToken response received");
                            success(response.getString("token"));
                        }catch(Exception e){
                            e.printStackTrace();
                            failed(e.getMessage());
                        }
                    }
                },
                new FICErrorListener(){

                    @Override
                    public void onServerErrorResponse(VolleyError error) {
                        // Passing null makes failed use the default server error.
                        failed(null);
                    }

                    @Override
                    public void onErrorResponse(JSONObject response) {
                        try {
                            String message = "";
                            // An error body without a message gives an empty string, which also
                            // falls back to the default.
                            if (response.has("message")) {
                                message = response.getString("message");
                            }
                            failed(message);
                        }catch(Exception e){failed(e.getMessage());}
                    }});

        // Each call fetches a fresh token rather than a cached reply.
        request.setShouldCache(false);
        request.setTag(FIC_TOKEN_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

	


}
