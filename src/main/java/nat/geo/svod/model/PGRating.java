/*
 * Holds one rating entry with id, name and description, built from JSON that may use capitalized
 * or lower-case keys, and passable between components as a Parcelable. getPgRatings turns a JSON
 * array into a list, and getNameForDropdown builds a one-line label for a rating.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGRating implements Parcelable {
    public int id;
    public String name;
    public String description;

    public PGRating() {
    }

    public PGRating(JSONObject item) {
        try {
            // A missing id gives -2, but an id that is present with a non-numeric value throws and
            // leaves the default 0.
            if (!item.isNull("Id")) {
                id = item.getInt("Id");
            } else if (!item.isNull("id")) {
                id = item.getInt("id");
            } else {
                id = -2;
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("Name")) {
                name = item.getString("Name");
            } else if (!item.isNull("name")) {
                name = item.getString("name");
            }
        } catch (JSONException e) {

        }
        try {
            if (!item.isNull("Description")) {
                description = item.getString("Description");
            } else if (!item.isNull("description")) {
                description = item.getString("description");
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, name, then description.
     * Changing one side without the other corrupts the unparceled object.
     */
    private PGRating(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    public static final Creator<PGRating> CREATOR = new Creator<PGRating>() {
        public PGRating createFromParcel(Parcel in) {
            return new PGRating(in);
        }

        public PGRating[] newArray(int size) {
            return new PGRating[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(description);
    }

    /**
     * Joins name and description with " | ": name "12" and description "Teen" give "12 | Teen",
     * while a null description gives just "12".
     */
    public String getNameForDropdown() {
        String ageDescription = "";

        ageDescription += name;

        if (description != null) {
            ageDescription += " | " + description;
        }

        return ageDescription;
    }

    /**
     * One try wraps the whole loop, so the first element that is not an object ends parsing and
     * the ratings read before it are returned; for [obj, 5, obj] the result has one entry.
     */
    public static ArrayList<PGRating> getPgRatings(JSONArray array) {
        ArrayList<PGRating> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                result.add(new PGRating(entry));
            }
        } catch (JSONException ignore) {

        }

        return result;
    }
}
