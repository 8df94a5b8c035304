/*
 * Reads a category's id and name from a JSON object, then writes them to a Parcel and reads them
 * back in the same order, with CREATOR rebuilding the object through the private Parcel
 * constructor.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home category. A missing id stays -2 and a missing name stays null.
 */
public class Category implements Parcelable {

    public int id;
    public String name;

    public Category(JSONObject item) {
        // Set before the try, so a present id of the wrong type, which makes getInt throw, also
        // leaves -2.
        id = -2;
        try {
            if (!item.isNull("id")) {
                id = item.getInt("id");
            }
        } catch (JSONException e) {
        }

        // A separate try, so an id that fails to parse does not stop the name from being read.
        try {
            if (!item.isNull("name")) {
                name = item.getString("name");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The read order matches writeToParcel: id, name.
     */
    private Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor; swapping these lines would read the name
        // bytes as the id.
        out.writeInt(id);
        out.writeString(name);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
