/*
 * Copies a Facebook user JSON result into raw string fields for id, name, email, birthday and
 * gender, leaving a field null if reading it fails. Getters turn these strings into a parsed Date,
 * an app Gender and a profile picture URL.
 */
package nat.geo.svod.model.user;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import nat.geo.svod.model.Gender;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.generic.TimeUtils;

import org.json.JSONObject;

public class FacebookUser {
    public String id;
    public String name;
    public String email;
    public String birthday;
    public String gender;

    public Date getBirthday() {
        Date result = new Date();

        if (TextUtils.isEmpty(this.birthday))
            result = null;
        else
            try {
                // An empty birthday, or one the Facebook formatter cannot parse, yields null.
                result = TimeUtils.getFacebookFormatter().parse(this.birthday);
            } catch (ParseException ex) {
                ex.printStackTrace();
                result = null;
            }

        return result;
    }

    public Gender getGender() {
        // Compares case-insensitively: "female" maps to gender value 0, "male" to value 1, and
        // anything else, including null, to null.
        return "female".equalsIgnoreCase(this.gender) ? AppData.getGenderByValue(0) : "male".equalsIgnoreCase(this.gender) ? AppData.getGenderByValue(1) : null;
    }

    public String getImageUrl() {
        // No check on id, so a null id puts the text "null" into the path.
        return "https://graph.facebook.com/" + this.id + "/picture?type=large";
    }

    public FacebookUser(JSONObject result) {
        // Each field has its own try block, so one missing key leaves only that field null.
        try { this.id = result.getString("id"); } catch (Exception e) { }
        try { this.name = result.getString("name"); } catch (Exception e) { }
        try { this.email = result.getString("email"); } catch (Exception e) { }
        try { this.birthday = result.getString("birthday"); } catch (Exception e) { }
        try { this.gender = result.getString("gender"); } catch (Exception e) { }
    }
}
