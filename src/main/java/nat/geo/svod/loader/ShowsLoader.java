/*
 * Fetches show lists filtered by an optional category and genre, building both the query string
 * and a request tag from one parameter map. Callers get the map from getRequestParams and pass it
 * to start. start cancels under the derived tag and queues the request. The listener later
 * receives a list of Show objects, which may be empty, or an error string.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nat.geo.svod.interfaces.Listener_Shows_Loader;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsLoader {
	
	//there can be more than one request in parallel, so we have to set unique request_tags for each request
	//the request tag includes every request parameter, e.g. categoryId and genreId
	private static final String REQUEST_TAG = "request_shows_tag";
	
	//request parameter builders
	public static HashMap<String,String> getRequestParams(String categoryId, String genreId) {
		// Values that are null, empty or equal to "-2" are left out. For example, ("5", "-2")
		// yields {categoryId=5}, and two such values yield an empty map.
		HashMap<String,String> params=new HashMap<String, String>();
		if(!TextUtils.isEmpty(categoryId) && !categoryId.equals(Integer.toString(-2))) {
			params.put("categoryId", categoryId);	
		}
		if(!TextUtils.isEmpty(genreId) && !genreId.equals(Integer.toString(-2))) {
			params.put("genreId", genreId);
		}
		return params;
	}
	
	//request tag builder
	private static String getRequestTag(HashMap<String,String> params) {
		// With {categoryId=5} the tag is request_shows_tag_categoryId=5. With an empty map it is
		// the bare base tag.
		StringBuilder sBuilder=new StringBuilder(REQUEST_TAG);
		for(Map.Entry<String, String> param:params.entrySet()) {
			sBuilder.append("_"+param.getKey()+"="+param.getValue());
		}
		return sBuilder.toString();
	}
	
	//request url builder
	private static String getRequestUrl(HashMap<String,String> params) {
		
		StringBuilder sBuilder=new StringBuilder(AppConstants.getShowsUrl());
		
		// An empty map leaves the base URL unchanged, with no "?". With both filters, the order of
		// the pairs follows HashMap iteration rather than insertion order, e.g.
		// base?genreId=3&categoryId=5 or the reverse.
		if(params.size()>0) {
			sBuilder.append("?");
		}
		
		int i=0;
		for(Map.Entry<String, String> param:params.entrySet()) {
			//parameters after the first are separated by "&"
			if(i>0) {
				sBuilder.append("&");
			}
			sBuilder.append(param.getKey()+"="+param.getValue());
			i++;
		}
		
		return sBuilder.toString();
	}
	
	private static void cancel(HashMap<String,String> params) {
		RequestManager.getRequestQueue().cancelAll(getRequestTag(params));
	}
	
	private static void failed(String error, Listener_Shows_Loader listener) {
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.onShowsFailed(error);	
		}
	}
	
	private static void completed(ArrayList<Show> shows, Listener_Shows_Loader listener) {
		if(listener!=null) {
			listener.onShowsLoaded(shows);
		}
	}
	
	public static void start(HashMap<String,String> params, final Listener_Shows_Loader listener) {
		
		//cancel previous request using request params passed
		cancel(params);
		//new request

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(getRequestUrl(params), null, new Response.Listener<JSONObject>() {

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

		RequestManager.addRequest(jsonObjReq, getRequestTag(params));
	}

	private static void parseReponse(JSONObject response, Listener_Shows_Loader listener) {
		
		try
		{
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"),listener);
			}
			else {
				
				// An empty list is the default, so a response without entries is reported as a
				// successful load of no shows.
				ArrayList<Show> shows=new ArrayList<Show>();
				try
				{
					// A JSONException here, such as entries not being an array, is swallowed and
					// also leaves the list empty. Other exceptions fall through to the outer catch
					// and report failure.
					if(response.has("entries")) {
						shows=Show.getShows(response.getJSONArray("entries"));
					}
				}
				catch(JSONException ex) {
					//do nothing
				}
				
				completed(shows, listener);
			}
		}
		catch(Exception ex) {
			// Also reached when onShowsLoaded throws, since completed runs inside the outer try.
			ex.printStackTrace();
			failed(AppMethods.getDefaultServerError(), listener);
		}
	}
}
