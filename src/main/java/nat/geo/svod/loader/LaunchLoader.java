/*
 * Fetches the launch configuration and stores each part in AppData rather than passing it to the
 * listener, which only learns of success or failure. start cancels the request pending under its
 * tag and queues a new one. parseReponse then runs a setup helper for each key present, in a fixed
 * order, and calls completed. Most helpers catch their own errors, so a bad part is logged and
 * skipped while launch still succeeds. setupMenu rethrows, so a failure there fails the whole
 * launch after the earlier parts are already stored.
 */
package nat.geo.svod.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nat.geo.svod.interfaces.Listener_Launch_Loader;
import nat.geo.svod.model.Country;
import nat.geo.svod.model.Gender;
import nat.geo.svod.model.MenuItem;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.model.Sections;
import nat.geo.svod.model.Settings;
import nat.geo.svod.model.Share;
import nat.geo.svod.model.Webviews;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchLoader {
	
	private static final String REQUEST_TAG = "request_launch_tag";
	
	private static void cancel() {
		RequestManager.getRequestQueue().cancelAll(LaunchLoader.REQUEST_TAG);
	}
	
	private static void failed(String error, Listener_Launch_Loader listener) {
		if(TextUtils.isEmpty(error)) {
			error = AppMethods.getDefaultServerError();
		}
		if(listener!=null) {
			listener.onLaunchFailed(error);	
		}
	}
	
	private static void completed(Listener_Launch_Loader listener) {
		if(listener!=null) {
			listener.onLaunchLoaded();
		}
	}
	
	public static void start(final Listener_Launch_Loader listener) {
		
		LaunchLoader.cancel();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConstants.getLaunchUrl(), null, new Response.Listener<JSONObject>() {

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

		RequestManager.addRequest(jsonObjReq, LaunchLoader.REQUEST_TAG);
	}


	private static void parseReponse(JSONObject response, Listener_Launch_Loader listener) {
		
		try
		{
			// A result of "error", in any case, reports the server's message. A missing message
			// makes getString throw, which ends in the default error.
			if(response.has("result") && response.getString("result").equalsIgnoreCase("error")) {
				failed(response.getString("message"),listener);
			}
			else {
				
				// Sections are parsed first because setupMenu filters menu entries against
				// AppData.getAllowedSections().
				if(response.has("sections")) {
					setupSections( response.getJSONObject("sections"));
				}
				if(response.has("classifications")) {
					// The entries lookup runs here, outside the helper's try, so a classifications
					// object without an entries array fails the whole launch.
					setupPGRatings(response.getJSONObject("classifications").getJSONArray("entries"));
				}
				if(response.has("webviews")) {
					setupWebviews( response.getJSONObject("webviews"));
				}
				if(response.has("settings")) {
					setupSettings(response.getJSONObject("settings"));
				}
				if(response.has("share")) {
					setupShare(response.getJSONObject("share"));
				}
				if(response.has("profile")) {
					setupGender(response.getJSONObject("profile"));
				}
				if(response.has("country")) {
					setupCountry(response.getJSONObject("country"));
				}
				if(response.has("menu")) {
					// As with classifications, a menu without entries throws here. Errors rethrown
					// by setupMenu also land in the catch below.
					setupMenu(response.getJSONObject("menu").getJSONArray("entries"));
				}
				completed(listener);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			failed(AppMethods.getDefaultServerError(), listener);
		}
	}
	
	
	private static void setupSections(JSONObject sections) throws JSONException {
		try {
			Sections allowedSections=new Sections(sections);
			AppData.setAllowedSections(allowedSections);	
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The whole list is built before it is stored, so an error on any entry discards the list and
	 * leaves the previous ratings in AppData.
	 */
	private static void setupPGRatings(JSONArray pgRatings) throws JSONException {
		try {
			ArrayList<PGRating> ratings=new ArrayList<PGRating>();
			for(int i=0;i<pgRatings.length();i++) {
				PGRating rating=new PGRating(pgRatings.getJSONObject(i));
				if(rating!=null) {
					ratings.add(rating);
				}
			}
			AppData.setPGRatings(ratings);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void setupWebviews(JSONObject webviews) throws JSONException {
		try {
			Webviews webviewUrls=new Webviews(webviews);
			AppData.setWebviews(webviewUrls);	
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void setupSettings(JSONObject settings) throws JSONException {
		try {
			Settings settingsModel=new Settings(settings);
			AppData.setSettings(settingsModel);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void setupShare(JSONObject share) throws JSONException {
		try {
			Share shareTexts=new Share(share);
			AppData.setShareTexts(shareTexts);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Expects the profile object to hold genderList.entries. Any missing level or bad entry leaves
	 * the stored gender list unchanged.
	 */
	private static void setupGender(JSONObject gender) throws JSONException {
		try {
			JSONArray genderList=gender.getJSONObject("genderList").getJSONArray("entries");
			ArrayList<Gender> genders=new ArrayList<Gender>();
			for(int i=0;i<genderList.length();i++) {
				Gender g=new Gender(genderList.getJSONObject(i));
				if(g!=null) {
					genders.add(g);
				}
			}
			AppData.setGendersList(genders);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void setupCountry(JSONObject country) throws JSONException {
		try {
			Country c=new Country(country);
			AppData.setCountry(c);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Keeps an entry only when its id is not -2, its contentType is non-null and that content type
	 * is among the allowed sections. For example, an entry whose content type is absent from the
	 * stored sections is dropped. Errors are rethrown, so the caller reports failure and the
	 * stored menu stays as before.
	 */
	public static void setupMenu(JSONArray menu) throws JSONException {
		try {
			ArrayList<MenuItem> menuItems=new ArrayList<MenuItem>();
			for(int i=0;i<menu.length();i++) {
				MenuItem menuItem=new MenuItem(menu.getJSONObject(i));
				if(menuItem!=null && menuItem.id!=-2 && menuItem.contentType!=null) {
					if(AppData.getAllowedSections().hasSection(menuItem.contentType)) {
						menuItems.add(menuItem);
					}
				}
			}
			AppData.setMenuItems(menuItems);
		}
		catch(Exception ex) {
			throw ex;
		}
	}
	

}
