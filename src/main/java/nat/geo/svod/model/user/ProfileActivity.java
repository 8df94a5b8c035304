/*
 * Holds a profile's activity as three lists, favorite shows, recommended shows and
 * continue-watching episodes, parsed from a JSON object. Each list is created only when its key
 * holds non-null, non-empty data. An absent key leaves that list null, which Profile's checks
 * treat like an empty list.
 */
package nat.geo.svod.model.user;

import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity {
    public ArrayList<Show> favorites;
    public ArrayList<Show> recommendations;
    public ArrayList<Episode> continueWatching;

    public ProfileActivity() {

    }

    public ProfileActivity(JSONObject item) throws JSONException {
        // getString returns an array's JSON text, so "[]" passes this test and yields an empty
        // list. A value that is not an array makes getJSONArray throw out of the constructor.
        if (item.has("favorites") && !item.isNull("favorites") && !TextUtils.isEmpty(item.getString("favorites"))) {
            JSONArray list = item.getJSONArray("favorites");
            this.favorites = new ArrayList<>();

            for (int i = 0; i < list.length(); i++) {
                // An entry that fails to parse as a Show is skipped, so the list can be shorter
                // than the array.
                try {
                    this.favorites.add(new Show(list.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }

        if (item.has("recommendations") && !item.isNull("recommendations") && !TextUtils.isEmpty(item.getString("recommendations"))) {
            JSONArray list = item.getJSONArray("recommendations");
            this.recommendations = new ArrayList<>();

            for (int i = 0; i < list.length(); i++) {
                try {
                    this.recommendations.add(new Show(list.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }

        if (item.has("continue_watching") && !item.isNull("continue_watching") && !TextUtils.isEmpty(item.getString("continue_watching"))) {
            JSONArray list = item.getJSONArray("continue_watching");
            this.continueWatching = new ArrayList<>();

            for (int i = 0; i < list.length(); i++) {
                try {
                    // Episodes that fail to parse are skipped the same way, so entry positions may
                    // not match the JSON array.
                    this.continueWatching.add(new Episode(list.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }
    }
}
