/*
 * Splits a search response into shows and clips. Each list comes from the "items" array inside the
 * "series" or "clips" object and is converted by Show.getShows or Clip.getClips. Both lists start
 * empty and stay empty when their part is missing or malformed, and the object can be passed as a
 * Parcelable.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search implements Parcelable {
    public ArrayList<Show> shows;
    public ArrayList<Clip> clips;

    public Search() {
        shows = new ArrayList<>();
        clips = new ArrayList<>();
    }

    public Search(JSONObject item) {
        shows = new ArrayList<>();
        clips = new ArrayList<>();
        // Starting from an empty object means the items check below simply fails when "series" is
        // absent or is not an object.
        JSONObject entry = new JSONObject();

        //get the shows array
        try {
            if (item.has("series") && !TextUtils.isEmpty(item.getString("series"))) {
                entry = item.getJSONObject("series");
            }
        } catch (JSONException ignore) {

        }
        try {
            if (entry.has("items") && !TextUtils.isEmpty(entry.getString("items"))) {
                JSONArray showsJsonArray = entry.getJSONArray("items");
                shows = Show.getShows(showsJsonArray);
            }
        } catch (JSONException ignore) {

        }

        //get the clips array
        entry = new JSONObject();
        // entry was reset just above, so a missing "clips" object cannot make this step read the
        // series items again.
        try {
            if (item.has("clips") && !TextUtils.isEmpty(item.getString("clips"))) {
                entry = item.getJSONObject("clips");
            }
        } catch (JSONException ignore) {

        }
        try {
            if (entry.has("items") && !TextUtils.isEmpty(entry.getString("items"))) {
                JSONArray clipsJsonArray = entry.getJSONArray("items");
                clips = Clip.getClips(clipsJsonArray);
            }
        } catch (JSONException ignore) {

        }
    }

    /**
     * Lists are read in the order writeToParcel writes them, shows before clips.
     */
    private Search(Parcel in) {
        shows = in.createTypedArrayList(Show.CREATOR);
        clips = in.createTypedArrayList(Clip.CREATOR);
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(shows);
        out.writeTypedList(clips);
    }
}
