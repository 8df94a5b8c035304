/*
 * Pairs a category with the shows listed under it, parsed from one JSON tile: the category is
 * built from the tile itself and the shows from its "shows" array. getHomeCategories maps an array
 * of such tiles to a list, and the Parcel constructor and writeToParcel carry both fields across
 * in a matching order.
 */
package nat.geo.svod.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nat.geo.svod.model.Category;
import nat.geo.svod.model.Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCategory implements Parcelable {

    public Category category;
    public ArrayList<Show> shows;

    public HomeCategory() {
    }

    public HomeCategory(JSONObject item) {
        category = new Category(item);
        // After this constructor shows is never null; a malformed show entry stops the loop there,
        // keeping the shows read before it.
        shows = new ArrayList<Show>();
        try {
            if (!item.isNull("shows")) {
                JSONArray tiles = item.getJSONArray("shows");
                for (int j = 0; j < tiles.length(); j++) {
                    Show show = new Show(tiles.getJSONObject(j));
                    shows.add(show);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Order must mirror writeToParcel, with the category first and then the shows.
     */
    private HomeCategory(Parcel in) {
        category = in.readParcelable(Category.class.getClassLoader());
        shows = in.createTypedArrayList(Show.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(category, flags);
        out.writeTypedList(shows);
    }

    public static final Parcelable.Creator<HomeCategory> CREATOR = new Parcelable.Creator<HomeCategory>() {
        public HomeCategory createFromParcel(Parcel in) {
            return new HomeCategory(in);
        }

        public HomeCategory[] newArray(int size) {
            return new HomeCategory[size];
        }
    };

    /**
     * A non-object element throws and ends the loop, so the result holds only the tiles before it;
     * an empty array gives an empty list.
     */
    public static ArrayList<HomeCategory> getHomeCategories(JSONArray array) {
        ArrayList<HomeCategory> result = new ArrayList<HomeCategory>();

        try {
            for (int i = 0; i < array.length(); i++) {
                HomeCategory item = new HomeCategory(array.getJSONObject(i));
                result.add(item);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
