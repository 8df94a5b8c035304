/*
 * Fetches the home screen data with a single Volley JSON request and hands the parsed Home model,
 * or an error string, to the caller's listener. start cancels any request pending under the fixed
 * tag before queueing a new one. Both the error path and the parse path end in failed or
 * completed, and these skip the callback when the listener is null.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_Home_Loader;
import nat.geo.svod.model.home.Home;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class HomeLoader {
	
	private static final String REQUEST_TAG = "request_home_tag";
	
	private static void cancel() {
		RequestManager.getRequestQueue().cancelAll(HomeLoader.REQUEST_TAG);
	}
	
	/**
	 * A null or empty message, as from a VolleyError without one, becomes the default server error
	 * text.
	 */
	private static void failed(String error, Listener_Home_Loader listener) {
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.onHomeFailed(error);	
		}
	}
	
	private static void completed(Home home, Listener_Home_Loader listener) {
		if(listener!=null) {
			listener.onHomeLoaded(home);
		}
	}
	
	public static void start(final Listener_Home_Loader listener) {
		
		HomeLoader.cancel();
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConstants.getHomeUrl(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	parseReponse(response, listener);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	failed(error.getMessage(), listener);
            }
        });

		RequestManager.addRequest(jsonObjReq, HomeLoader.REQUEST_TAG);
	}

	private static void parseReponse(JSONObject response, Listener_Home_Loader listener) {
		
		try
		{
			// If message is missing, getString throws, so the catch below reports the default
			// error instead.
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"),listener);
			}
			else {
				Home home=new Home(response);
				completed(home, listener);
			}
		}
		catch(Exception ex) {
			// Also reached when the Home constructor or onHomeLoaded throws, since both run inside
			// the try.
			ex.printStackTrace();
			failed(AppMethods.getDefaultServerError(), listener);
		}
	}

}
