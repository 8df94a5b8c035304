/*
 * Loads the provider list into AppData and reports the outcome to the listener held by the
 * instance. start queues one Volley request. parseReponse then either stores the parsed providers
 * and calls the success callback, or routes the failure through cancel(String). REQUEST_TAG has
 * the same value in every instance, so starting one loader cancels a request still pending from
 * another.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.svod.interfaces.Listener_Providers_Load;
import nat.geo.svod.model.Provider;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance-based loader with the listener fixed at construction. Like the static loaders, start
 * cancels an earlier request first.
 */
public class ProvidersLoader {
	
	private final String REQUEST_TAG="request_providers_tag";
	
	private Listener_Providers_Load listener;
	
	public ProvidersLoader(Listener_Providers_Load listener) {
		 this.listener=listener;
	}
	
	
	/**
	 * Despite its name, this both cancels pending requests under the tag and reports a failure to
	 * the listener. A null or empty message becomes the default server error text.
	 */
	private void cancel(String error) {
		RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.listener_providers_load_failed(error);	
		}
	}
	
	
	public void start() {

		// A newer providers request replaces any pending one, as LaunchLoader's does.
		RequestManager.getRequestQueue().cancelAll(REQUEST_TAG);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConstants.getProvidersUrl(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	parseReponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	cancel(error.getMessage());
            }
        });

		RequestManager.addRequest(jsonObjReq, REQUEST_TAG);
	}

	private void parseReponse(JSONObject response) {
		
		try
		{
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				// A missing message makes getString throw, and the outer catch then reports the
				// default error.
				cancel(response.getString("message"));
			}
			else {
				
				try
				{
					// AppData is updated only after every entry parses. An error here is logged
					// and reported as a failure.
					JSONArray entries=response.getJSONArray("entries");
					ArrayList<Provider> providers=new ArrayList<Provider>();
					for(int i=0;i<entries.length();i++) {
						providers.add(new Provider(entries.getJSONObject(i)));
					}
					AppData.setProviders(providers);
					// The success callback sits inside the inner try, so an exception it throws is
					// reported as a failure with that exception's message, after AppData has
					// already been updated.
					if(listener!=null) {
						listener.listener_providers_load_success();
					}
				}
				catch(Exception ex) {
					Log.e("ProvidersLoader", "Error parsing providers "+ex.getMessage());
					cancel(ex.getMessage());
				}
				
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			cancel(AppMethods.getDefaultServerError());
		}
	}

}
