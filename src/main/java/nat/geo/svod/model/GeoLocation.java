/*
 * Reads a location code and the regions offered for it from a JSON object, then lets the caller
 * choose the session's current region from them. The constructor fills locationCode and regions.
 * setCurrentRegion must run after it: it publishes the whole list through AppData and then does
 * one of three things. It keeps the current region, or selects the region matching the saved
 * "countryUrl" preference, or, when there is no saved preference, selects the region matching
 * locationCode.
 */
package nat.geo.svod.model;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Regions offered for the device's location. regions stays empty when "entries" is absent or JSON
 * null, and entries that fail to parse are skipped, so it can be shorter than the JSON array.
 */
public class GeoLocation {

    public String locationCode;
    public ArrayList<Region> regions = new ArrayList<>();

    public GeoLocation() {
    }

    /**
     * If "entries" holds a value that is not an array, the exception goes to the outer catch,
     * which leaves regions empty but keeps any locationCode already read.
     */
    public GeoLocation(JSONObject item) {
        try {
            if (!item.isNull("location")) {
                locationCode = item.getString("location");
            }
            if (!item.isNull("entries")) {
                JSONArray entries = item.getJSONArray("entries");

                for (int i = 0; i < entries.length(); i++) {
                    try {
                        JSONObject entry = entries.getJSONObject(i);
                        Region entryObj = new Region(entry);
                        regions.add(entryObj);
                    } catch (JSONException ignore) {

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a region matched; on false the current region is left as it was. The loops
     * do not break, so when several regions match, the last one wins. Example: with no saved URL,
     * locationCode "gb" and regions whose urlCode is "FR" then "GB", the second becomes current.
     */
    public boolean setCurrentRegion() {
        boolean regionIsSet = false;
        AppData.setAllRegions(regions);

        String savedRegionUrl = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext()).getString(
                "countryUrl", "");
        if (!TextUtils.isEmpty(savedRegionUrl) && _Current.getRegion() != null && savedRegionUrl.equalsIgnoreCase(_Current.getRegion().urlCode)) {
            regionIsSet = true;
        } else if (TextUtils.isEmpty(savedRegionUrl)) {
            for (Region region : regions) {
                if (region.urlCode.equalsIgnoreCase(locationCode)) {
                    _Current.setCurrentRegion(region);
                    regionIsSet = true;
                }
            }
        } else {
            for (Region region : regions) {
                if (savedRegionUrl.equalsIgnoreCase(region.urlCode)) {
                    _Current.setCurrentRegion(region);
                    regionIsSet = true;
                }
            }
        }
        return regionIsSet;
    }
}
