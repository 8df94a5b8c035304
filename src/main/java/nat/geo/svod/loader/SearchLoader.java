/*
 * Runs a keyword search and hands the parsed Search model, or an error string, to the caller's
 * listener. Each start cancels the search pending under the one fixed tag before queueing a new
 * request. Repeated calls therefore leave only the latest search queued, and null listeners are
 * skipped on both outcomes.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import nat.geo.svod.interfaces.Listener_Search_Loader;
import nat.geo.svod.model.Search;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONObject;

public class SearchLoader {
	
private static final String REQUEST_TAG = "request_search_tag";
	
	private static void cancel() {
		RequestManager.getRequestQueue().cancelAll(SearchLoader.REQUEST_TAG);
	}
	
	private static void failed(String error, Listener_Search_Loader listener) {
		// Covers both a VolleyError with no message and an empty message from the server.
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.onSearchFailed(error);	
		}
	}
	
	private static void completed(Search search, Listener_Search_Loader listener) {
		if(listener!=null) {
			listener.onSearchLoaded(search);
		}
	}
	
	public static void start(final Listener_Search_Loader listener, String keyword) {
		
		SearchLoader.cancel();
		
		// String.format fills the search URL template's format specifier with the keyword exactly
		// as passed.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(String.format(AppConstants.getSearchUrl(), keyword), null, new Response.Listener<JSONObject>() {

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

		RequestManager.addRequest(jsonObjReq, SearchLoader.REQUEST_TAG);
	}

	private static void parseReponse(JSONObject response, Listener_Search_Loader listener) {
		
		try
		{
			// A result of "error", in any case, reports the server's message. If message is
			// missing, getString throws and the catch reports the default error.
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"),listener);
			}
			else {
				Search search=new Search(response);
				completed(search, listener);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Also reached when the Search constructor or onSearchLoaded throws.
			failed(AppMethods.getDefaultServerError(), listener);
		}
	}


}
