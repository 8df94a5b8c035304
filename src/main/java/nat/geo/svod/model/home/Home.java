/*
 * Builds the home screen model from a JSON response, where "index" gives, for each kind of viewer,
 * the ordered ids of the promos and categories to show, and "rows" carries the typed tiles. The
 * constructor reads the id order for the current viewer first. It then parses each row into raw
 * promo, clip and category lists. Finally it keeps only the promos and categories named in the
 * order lists, in that order. Clips are kept as parsed, and the five lists are parceled in one
 * fixed order.
 */
package nat.geo.svod.model.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util._Current;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home implements Parcelable {

    /**
     * Only promos whose id appears in promosOrder, arranged in that order.
     */
    public ArrayList<Promo> promos;
    public ArrayList<Clip> clips;
    public ArrayList<HomeCategory> categories;

    /**
     * Ids from the index for the current viewer kind; they decide both which promos and categories
     * are kept and their order.
     */
    private ArrayList<Integer> promosOrder;
    private ArrayList<Integer> categoriesOrder;

    /**
     * Leaves every list null.
     */
    public Home() {
    }

    public Home(JSONObject item) {
        promosOrder = new ArrayList<>();
        categoriesOrder = new ArrayList<>();
        JSONObject index;
        try {
            if (!item.isNull("index")) {
                index = item.getJSONObject("index");
                String userType;
                // The index key comes from session state: no account gives "guest", an account
                // without a profile gives "auth", and both give "full".
                if (_Current.getAccount() == null) {
                    userType = "guest";
                } else if (_Current.getProfile() == null) {
                    userType = "auth";
                } else {
                    userType = "full";
                }
                if (index.has("promos")) {
                    JSONObject promosIndex = index.getJSONObject("promos");
                    // A missing key, a non-array value or a non-integer id throws JSONException,
                    // which ends the whole index block, so a failure here also skips the
                    // categories order; ids already added stay.
                    if (promosIndex.has(userType) && !TextUtils.isEmpty(promosIndex.getString(userType))) {
                        JSONArray promoIds = promosIndex.getJSONArray(userType);
                        for (int j = 0; j < promoIds.length(); j++) {
                            promosOrder.add(promoIds.getInt(j));
                        }
                    }
                }
                if (index.has("categories")) {
                    JSONObject categoriesIndex = index.getJSONObject("categories");
                    if (categoriesIndex.has(userType) && !TextUtils.isEmpty(categoriesIndex.getString(userType))) {
                        JSONArray categoryIds = categoriesIndex.getJSONArray(userType);
                        for (int j = 0; j < categoryIds.length(); j++) {
                            categoriesOrder.add(categoryIds.getInt(j));
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        // An empty default means a missing or null "rows" yields no rows, and promos and
        // categories both end up empty.
        JSONArray rows = new JSONArray();
        try {
            if (!item.isNull("rows")) {
                rows = item.getJSONArray("rows");
            }
        } catch (JSONException ignored) {
        }
        ArrayList<Promo> rawPromos = new ArrayList<Promo>();
        ArrayList<HomeCategory> rawCategories = new ArrayList<HomeCategory>();
        for (int i = 0; i < rows.length(); i++) {
            // A non-object row falls back to an empty object, whose missing "type" leaves type
            // null so the row is skipped.
            JSONObject row = new JSONObject();
            try {
                row = rows.getJSONObject(i);
            } catch (JSONException ignored) {
            }

            AppConstants.HomeRowType type = null;
            try {
                type = AppConstants.HomeRowType.fromString(row.getString("type"));
            } catch (JSONException ignored) {
            }
            if (type == null) {
                continue;
            }

            switch (type) {
                case PROMOS:
                    try {
                        if (row.has("tiles")) {
                            // When several rows share a type, the last one wins, since each
                            // assignment replaces the list.
                            rawPromos = Promo.getPromos(row.getJSONArray("tiles"));
                        }
                    } catch (JSONException ignored) {
                    }
                    break;
                case CLIPS:
                    // Reset before parsing, so a CLIPS row without tiles still leaves an empty
                    // list; with no CLIPS row at all, clips stays null.
                    clips = new ArrayList<Clip>();
                    try {
                        if (row.has("tiles")) {
                            clips = Clip.getClips(row.getJSONArray("tiles"));
                        }
                    } catch (JSONException ignored) {
                    }
                    break;
                case CATEGORIES:
                    try {
                        if (row.has("tiles")) {
                            rawCategories = HomeCategory.getHomeCategories(row.getJSONArray("tiles"));
                        }
                    } catch (JSONException ignored) {
                    }
                    break;
            }
        }
        // For each id in order, the first promo with that id is added; unmatched ids and unlisted
        // promos are dropped, and a repeated id adds the same promo twice. Example: order [7, 3,
        // 9] over raw promos with ids 3 and 7 gives [7, 3].
        promos = new ArrayList<Promo>();
        for (Integer id : promosOrder) {
            for (Promo promo : rawPromos) {
                if (promo.id == id) {
                    promos.add(promo);
                    break;
                }
            }
        }
        categories = new ArrayList<HomeCategory>();
        for (Integer id : categoriesOrder) {
            for (HomeCategory category : rawCategories) {
                // Any exception while reading one tile's category id is printed, and the loop
                // moves on to the next tile.
                try {
                    if (category.category.id == id) {
                        categories.add(category);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone misaligns every
     * later field.
     */
    private Home(Parcel in) {
        promos = in.createTypedArrayList(Promo.CREATOR);
        clips = in.createTypedArrayList(Clip.CREATOR);
        categories = in.createTypedArrayList(HomeCategory.CREATOR);
        promosOrder = in.readArrayList(Integer.class.getClassLoader());
        categoriesOrder = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(promos);
        out.writeTypedList(clips);
        out.writeTypedList(categories);
        out.writeList(promosOrder);
        out.writeList(categoriesOrder);
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        public Home createFromParcel(Parcel in) {
            return new Home(in);
        }

        public Home[] newArray(int size) {
            return new Home[size];
        }
    };
}
