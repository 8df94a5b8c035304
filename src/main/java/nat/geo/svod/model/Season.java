/*
 * Describes one season, with number, type, poster image and episode list, built from JSON or
 * restored from a Parcel. Each JSON field is optional and parsed in its own try, so a bad poster
 * does not stop the episodes from loading. getSeasons converts a JSON array of season objects into
 * a list.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Season implements Parcelable {
    public String number;
    public String type;
    public FICBaseImage poster;
    public ArrayList<Episode> episodes;

    public Season() {
    }

    public Season(JSONObject item) {
        try {
            if (!item.isNull("season_number")) {
                number = item.getString("season_number");
            }
        } catch (JSONException ignore) {

        }
        try {
            if (!item.isNull("season_type")) {
                type = item.getString("season_type");
            }
        } catch (JSONException ignore) {

        }
        try {
            if (!item.isNull("season_poster")) {
                poster = new FICBaseImage(item.getJSONObject("season_poster"));
            }
        } catch (JSONException ignore) {

        }
        // Set before parsing, so a season built from JSON always has a non-null episode list, even
        // when "episodes" is absent or not an array; the no-argument constructor leaves it null.
        episodes = new ArrayList<>();
        try {
            if (!item.isNull("episodes")) {
                this.episodes = Episode.getEpisodes(item.getJSONArray("episodes"));
            }
        } catch (JSONException ignore) {

        }
    }

    /**
     * The first element that is not an object ends the loop, and the seasons read before it are
     * returned.
     */
    public static ArrayList<Season> getSeasons(JSONArray array) {
        ArrayList<Season> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                result.add(new Season(entry));
            }
        } catch (JSONException ignore) {

        }

        return result;
    }

    private Season(Parcel in) {
        number = in.readString();
        type = in.readString();
        // FICBaseImage's class loader lets the parcel instantiate the poster; the field order
        // number, type, poster, episodes must match writeToParcel.
        poster = in.readParcelable(FICBaseImage.class.getClassLoader());
        episodes = in.createTypedArrayList(Episode.CREATOR);
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeString(type);
        out.writeParcelable(poster, flags);
        out.writeTypedList(episodes);
    }
}
