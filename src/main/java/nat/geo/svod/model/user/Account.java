/*
 * Builds an account from a JSON object by parsing its id and turning each element of its profiles
 * array into a Profile. It then answers questions about those profiles: whether another may be
 * added, whether one can be selected, and which one matches an id or is flagged main. The
 * no-argument constructor leaves profiles null, so the two lookup methods need an instance built
 * from JSON.
 */
package nat.geo.svod.model.user;

import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    public AppConstantsUser.AccountType type;

    public int id;
    public ArrayList<Profile> profiles;

    public Account() {

    }

    public Account(JSONObject item) throws JSONException {
        // A null or empty "id" becomes -2 instead of failing in getInt, the same sentinel Profile
        // uses.
        if (item.isNull("id") || TextUtils.isEmpty(item.getString("id")))
            this.id = -2;
        else
            this.id = item.getInt("id");

        this.profiles = new ArrayList<>();
        // The list stays empty when "profiles" is absent, null or empty text, and a JSONException
        // from any element propagates out of the constructor.
        if (item.has("profiles") && !item.isNull("profiles") && !TextUtils.isEmpty(item.getString("profiles"))) {
            JSONArray jsonArray = item.getJSONArray("profiles");

            for (int i = 0; i < jsonArray.length(); i++) {
                this.profiles.add(new Profile(jsonArray.getJSONObject(i)));
            }
        }
    }

    public boolean canAddProfile() {
        // A null list counts as room for a profile. Otherwise fewer than five are needed, so with
        // five the answer is false.
        return this.profiles == null || this.profiles.size() < 5;
    }

    public boolean canSelectProfile() {
        // Needs the global userFunctionalities setting switched on and at least one profile.
        return AppData.getSettings().userFunctionalities && this.profiles != null && this.profiles.size() > 0;
    }


    public Profile getProfileById(int id) {
        for (Profile item : this.profiles)
            if (item.id == id)
                return item;

        return null;
    }

    public Profile getProfileMain() {
        for (Profile item : this.profiles)
            if (item.isMainProfile)
                return item;

        return null;
    }
}
