/*
 * Parses provider records from JSON. Unlike the other parsers here, the constructor lets
 * JSONException escape, so getProviders stops at the first bad element and returns only the
 * providers parsed before it.
 */
package nat.geo.svod.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Provider {

    public int id;
    public String name;
    public String code;
    public String packageCode;

    public Provider(JSONObject item) throws JSONException {
        // A null, missing or empty provider_id gives -2; a non-numeric string throws out of the
        // constructor.
        if (!item.isNull("provider_id") && !TextUtils.isEmpty(item.getString("provider_id"))) {
            id = item.getInt("provider_id");
        } else {
            id = -2;
        }

        if (item.has("provider_name")) {
            name = item.getString("provider_name");
        }

        if (item.has("provider_code")) {
            code = item.getString("provider_code");
        }

        if(item.has("package_codes")){
            packageCode = item.getString("package_codes");
        }
    }

    public static ArrayList<Provider> getProviders(JSONArray array) {
        ArrayList<Provider> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                result.add(new Provider(entry));
            }
        } catch (JSONException ignore) {

        }

        return result;
    }
}
