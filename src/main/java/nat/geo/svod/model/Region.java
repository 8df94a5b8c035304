package nat.geo.svod.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One region of the geolocation list. An entry without "urlCode" throws, so the list skips it.
 */
public class Region {

    public String urlCode;
    public String name;

    public Region(JSONObject item) throws JSONException {
        urlCode = item.getString("urlCode");

        if (!item.isNull("name")) {
            name = item.getString("name");
        }
    }
}
