/*
 * Fetches the details of one show by id and hands the parsed Show, or an error string, to the
 * listener. start cancels any details request pending under the single fixed tag before queueing.
 * Asking for a second show therefore replaces the first request rather than running alongside it.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_Show_Details_Loader;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class ShowDetailsLoader {

	private static final String REQUEST_TAG = "request_show_details_tag";
	
	private static void cancel() {
		RequestManager.getRequestQueue().cancelAll(ShowDetailsLoader.REQUEST_TAG);
	}
	
	private static void failed(String error, Listener_Show_Details_Loader listener) {
		// Also covers a null message from VolleyError.getMessage().
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.onShowDetailsFailed(error);	
		}
	}
	
	private static void completed(Show showDetails, Listener_Show_Details_Loader listener) {
		if(listener!=null) {
			listener.onShowDetailsLoaded(showDetails);
		}
	}
	
	public static void start(final Listener_Show_Details_Loader listener, int showId) {
		
		ShowDetailsLoader.cancel();

		// The numeric showId is substituted into the details URL template with String.format.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(String.format(AppConstants.getShowDetailsUrl(), showId), null, new Response.Listener<JSONObject>() {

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

		RequestManager.addRequest(jsonObjReq, ShowDetailsLoader.REQUEST_TAG);
	}


	private static void parseReponse(JSONObject response, Listener_Show_Details_Loader listener) {
		
		try
		{
			// A result of "error", in any case, reports the server's message. A missing message
			// makes getString throw, and that ends in the default error.
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"),listener);
			}
			else {
				Show showDetails=new Show(response);
				completed(showDetails, listener);
			}
		}
		catch(Exception ex) {
			// Reached by a failing Show constructor, a missing message, or an exception thrown
			// from onShowDetailsLoaded.
			ex.printStackTrace();
			failed(AppMethods.getDefaultServerError(), listener);
		}
	}
}
