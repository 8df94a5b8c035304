/*
 * Parses one menu entry from JSON, accepting both capitalized and lower-case spellings for title,
 * content type and tooltip, with the capitalized key tried first. Each field is read in its own
 * try, so a malformed field leaves only that field unset.
 */
package nat.geo.svod.model;

import android.text.TextUtils;

import nat.geo.svod.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {
    public int id;
    public String title;
    public AppConstants.ContentType contentType;
    public String filterParam;
    public String colour;
    public String helpText;

    public MenuItem() {
    }

    public MenuItem(JSONObject item) {
        try {
            // The id is checked as a string first, so a null, missing or empty value gives -2. A
            // numeric string such as "12" is coerced to 12 by getInt, while a non-numeric one
            // throws and also gives -2.
            if (!item.isNull("Id") && !TextUtils.isEmpty(item.getString("Id"))) {
                id = item.getInt("Id");
            } else {
                id = -2;
            }
        } catch (JSONException e) {
            id = -2;
        }
        try {
            if (!item.isNull("Title")) {
                title = item.getString("Title");
            } else if (!item.isNull("title")) {
                title = item.getString("title");
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("ContentType")) {
                // The integer is mapped through ContentType.fromInteger; a non-numeric value
                // throws and leaves contentType null.
                contentType = AppConstants.ContentType.fromInteger(item.getInt("ContentType"));
            } else if (!item.isNull("contentType")) {
                contentType = AppConstants.ContentType.fromInteger(item.getInt("contentType"));
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("FilterParam")) {
                filterParam = item.getString("FilterParam");
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("topLineColour")) {
                colour = item.getString("topLineColour");
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("Tooltip")) {
                helpText = item.getString("Tooltip");
            } else if(!item.isNull("tooltip")) {
            helpText = item.getString("tooltip");
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
