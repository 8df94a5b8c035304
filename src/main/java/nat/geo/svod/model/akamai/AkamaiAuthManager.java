/*
 * Handles sign-in against an identity service and keeps the account authorization that later
 * requests depend on. A login payload comes either from a webview redirect URL or from an /init
 * GET that sends the stored user token as a cookie. The URL payload is URL-decoded, Base64-decoded
 * and inflated, and both paths then go through the same JSON parser. A successful init reply
 * replaces and saves the stored authorization and the identity provider, so base URLs and cookies
 * built afterwards use the new platform id and token. Auto-login reports its outcome both to an
 * optional listener and on the event bus.
 */
package nat.geo.svod.model.akamai;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import nat.geo.svod.R;
import nat.geo.svod.events.Akamai.Event_User_Akamai_AutoLogin_Failed;
import nat.geo.svod.events.Akamai.Event_User_Akamai_AutoLogin_Success;
import nat.geo.svod.interfaces.Listener_User_Akamai_AutoLogin;
import nat.geo.svod.model.user.AccountStoredInfo;
import nat.geo.svod.model.user.IDPSProvider;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public class AkamaiAuthManager {


	private static final String AUTHZ_TYPE = "authz_query";

	private static final String LOGOUT_TYPE = "logout_result";
	
	// MISC
	private static final String REQUEST_AKAMAI_CHECK_TAG = "REQUEST_AKAMAI_CHECK_TAG";
	private static final String REQUEST_AKAMAI_GET_RESOURCE_TAG = "REQUEST_AKAMAI_GET_RESOURCE_TAG";
    private AsyncHttpClient mClient;

	
	
	/**
	 * Supplies the user token for the cookie and the platform id for every URL. When it is null
	 * the base URL ends in an empty segment, and storeResponse replaces it after a login.
	 */
	private AccountStoredInfo storedAuthorization;

	/**
	 * Starts from the account info the app currently holds.
	 */
	public AkamaiAuthManager() {
        storedAuthorization = _Current.getAccountStoredInfo();
	}
	
	public AkamaiAuthManager(AccountStoredInfo storedAuth){
		storedAuthorization = storedAuth;
	}

	/**
	 * For an identity URL X and platform id P this gives X/rest/1.0/P, and with no stored
	 * authorization it gives X/rest/1.0/.
	 */
	private String getBaseUrl(){
		return AppManager.getContext().getString(R.string.identity_url) + "/rest/1.0/" + (storedAuthorization!=null?storedAuthorization.getAkamaiPlatformId():"");
	}
	
	public String getChannelTokenUrl(String channelPackageCode){
		return getBaseUrl() + "/identity/resourceAccess/" + channelPackageCode;
	}
	
	
	/**
	 * Returns true only when the URL carries a decodable payload whose JSON parses as a completed
	 * init reply; that reply is also stored.
	 */
	public boolean webviewLogin(String fullUrl) {
			String response = decodeResponse(fullUrl);
			if( response != null && !response.isEmpty() ) {				
				return parseLoginReponse(response);
			} else {
				return false;
			}

	}

	/**
	 * The client is kept in a field while the asynchronous request runs. The reply is parsed by
	 * the same rules as the webview path, and a false parse result is reported as a failure with
	 * an empty message.
	 */
	public void autoLogin(final Listener_User_Akamai_AutoLogin listener){
		mClient = createClientWithCookie();
		final String url = getBaseUrl() + "/init";		
		mClient.get(url, null, new AsyncHttpResponseHandler() {

			public void failed(String message) {
				if(listener!= null){
					listener.listener_user_akamai_autoLogin_failed(message);
				}
				BusProvider.getInstance().post( new Event_User_Akamai_AutoLogin_Failed(message) ) ;
			};
			
			public void success() {
				if(listener!= null){
					listener.listener_user_akamai_autoLogin_success();	
				}
				BusProvider.getInstance().post(new Event_User_Akamai_AutoLogin_Success());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				failed(error.getMessage());
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoding or parsing errors become failures that carry the exception message.
				try{					
					String payload = new String(responseBody, "UTF-8");
					if(parseLoginReponse(payload)){
						success();
					}else{
						failed("");
					}
				}catch(Exception e){
					failed(e.getMessage());
				}
				
					
			}});
	}
	
//// HELPERS // 
	
	public boolean hasAuthorizationStored(){
		return storedAuthorization != null && !TextUtils.isEmpty(storedAuthorization.getUserToken());
	}
	
	/**
	 * Without a stored token the client carries no cookie, so the server sees a request with no
	 * session.
	 */
	public AsyncHttpClient createClientWithCookie() {
        final AsyncHttpClient mClient = new AsyncHttpClient();

        if(hasAuthorizationStored()){
	        // The user token travels as the aissession cookie, secure when the identity URL is https, for every path
	        // on the identity host.
	        BasicClientCookie cookie = new BasicClientCookie("aissession", storedAuthorization.getUserToken());
	        cookie.setVersion(1);
	        cookie.setDomain(Uri.parse(getBaseUrl()).getHost());
	        cookie.setPath("/");
	        cookie.setSecure(getBaseUrl().startsWith("https"));
	        PersistentCookieStore myCookieStore = new PersistentCookieStore(AppManager.getContext());
	        myCookieStore.addCookie(cookie);
	        mClient.setCookieStore(myCookieStore);
        }

        return mClient;
    }
    
	private String decodeResponse(String input){
        return decodeResponse(input, "?aisresponse=");
	}
	
	@SuppressWarnings("deprecation")
	private String decodeResponse(String input, String replacement ){
        String encodedString = input.substring(input.indexOf(replacement));
        encodedString = encodedString.replace(replacement, "");
        String decodedResponse;
        try
        {
            // URL-decoded, Base64-decoded, then raw-deflate decompressed
            byte[] data = Base64.decode(URLDecoder.decode(encodedString, "UTF-8"), Base64.DEFAULT);

            // nowrap is true, so the data is read as raw deflate with no zlib header or checksum.
            Inflater decompressor = new Inflater(true);
            decompressor.setInput(data, 0, data.length);
            // Sized to the compressed length as a first guess; the stream grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            while (!decompressor.finished())
            {
                int count = decompressor.inflate(buf);
                // A truncated stream waits for input that never comes, so it fails as undecodable.
                if (count == 0 && decompressor.needsInput())
                    throw new DataFormatException("Incomplete deflate stream");
                bos.write(buf, 0, count);
            }
            decompressor.end();
            bos.close();

            byte[] decompressedData = bos.toByteArray();
            decodedResponse = new String(decompressedData, "UTF-8");

            Log.e("AKAMAI-BLA", "Decoded response, length " + decodedResponse.length());

        }catch(Exception ex){
            decodedResponse = null;
        }	
        
        return decodedResponse;
	}
	
	/**
	 * Returns false for a chooser reply, an unknown type or any missing required field. Only an
	 * init reply carrying aisuid, querytoken, platform_id and idps reaches storeResponse and
	 * returns true.
	 */
	private boolean parseLoginReponse(String payload) {
        try{
            JSONObject jsonEncodedResponse = new JSONObject(payload);

            String providerId = "";
            String providerIconUrl = "";
            String aisuid = "";
            String queryToken = "";
            String akamaiPlatformID = "";
            String responseType = jsonEncodedResponse.getString("_type");

                // A chooser response is not a completed login
                if( responseType.equalsIgnoreCase("chooser") ) {
                    return false;
                }

                // A direct init response: read the IDPS name and logo and store the authorization
                else if( responseType.equalsIgnoreCase("init") ) {
                	aisuid = jsonEncodedResponse.getString("aisuid");
                	queryToken = jsonEncodedResponse.getString("querytoken");
                	akamaiPlatformID = jsonEncodedResponse.getString("platform_id");
                    JSONObject idps_obj = jsonEncodedResponse.getJSONObject("idps");
                    // Each object entry overwrites the provider name and logo, so with several
                    // providers the last one iterated is kept; entries that are not objects are
                    // skipped.
                    Iterator<?> idps_keys =  idps_obj.keys();
                    while( idps_keys.hasNext() ){                       
                        String key = (String)idps_keys.next();
                        
                        if ( idps_obj.get(key) instanceof JSONObject ) {
	                            providerId = ((JSONObject) idps_obj.get(key)).getString("name");
	                            // A missing logos object leaves the icon URL empty without failing
	                            // the login.
	                            try{
	                            	JSONObject logos = ((JSONObject) idps_obj.get(key)).getJSONObject("logos");
	                            	if(logos.has("full") && !TextUtils.isEmpty("full")){
	                            		providerIconUrl = logos.getString("full");
	                            	}
	                            }catch(Exception e){}

                        }
                    }
                    storeResponse(aisuid, queryToken, providerId, providerIconUrl, akamaiPlatformID);
	            }else{
                    return false;
                }
                    
        }catch(Exception ex){
            return false;
        }
        
        return true;
	}
    /**
     * Replaces the in-memory authorization before saving, so later getBaseUrl and
     * createClientWithCookie calls on this instance use the new platform id and token.
     */
    private void storeResponse(String aisuid, String queryToken, String providerId, String providerIconUrl, String akamaiPlatformID){

        storedAuthorization = new AccountStoredInfo(aisuid, queryToken, akamaiPlatformID, AppConstantsUser.AccountType.IDPS);
        storedAuthorization.save();

        IDPSProvider idpsProvider = new IDPSProvider(providerId, providerIconUrl);
        idpsProvider.save();

    }
}
