/*
 * Holds one promotional tile parsed from JSON. Each field is read in its own try block, so a
 * missing or malformed key leaves just that field at its default while parsing goes on. Both ids
 * and the rating id default to -2 and views to 0 when absent, and the rating object is looked up
 * from app data by id. getPromos maps an array of tiles to a list. The Parcel constructor reads
 * fields back in the order writeToParcel writes them.
 */
package nat.geo.svod.model.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.FICImage;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.util.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promo implements Parcelable {

    /**
     * Matched against the ordering ids in Home; read from the "promo" key, not from "id".
     */
    public int id;
    /**
     * Read from the "id" key; -2 when absent, empty or not numeric.
     */
    public int objectId;
    public String label;
    public String title;
    public String subTitle;
    public String legend;
    public String description;
    public FICBaseImage thumbnail;
    public FICImage images;
    public String publishedDate;
    public String availableDate;
    public PGRating pgRating;
    /**
     * Parceled with pgRating so the id survives the round trip; -2 means no rating was read.
     */
    private int pgRatingId;
    public int views;

    public Promo() {

    }

    public Promo(JSONObject item) {
        id = -2;
        try {
            // The empty check skips a blank string; org.json getInt also accepts a numeric string,
            // and anything else throws and leaves -2.
            if (!item.isNull("promo") && !TextUtils.isEmpty(item.getString("promo"))) {
                id = item.getInt("promo");
            }
        } catch (JSONException ignored) {
        }
        objectId = -2;
        try {
            if (!item.isNull("id") && !TextUtils.isEmpty(item.getString("id"))) {
                objectId = item.getInt("id");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("label")) {
                label = item.getString("label");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("title")) {
                title = item.getString("title");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("subtitle")) {
                subTitle = item.getString("subtitle");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("legend")) {
                legend = item.getString("legend");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("description")) {
                description = item.getString("description");
            }
        } catch (JSONException ignored) {
        }
        try {
            // The value must be a non-empty string form before getJSONObject is tried; catching
            // Exception also covers failures from the image constructor, leaving thumbnail null.
            if (!item.isNull("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                thumbnail = new FICBaseImage(item.getJSONObject("thumbnail"));
            }
        } catch (Exception ignored) {
        }
        try {
            // Same guard as the thumbnail, so a bad "images" value leaves images null.
            if (!item.isNull("images") && !TextUtils.isEmpty(item.getString("images"))) {
                images = new FICImage(item.getJSONObject("images"));
            }
        } catch (Exception ignored) {
        }
        try {
            if (!item.isNull("published_date")) {
                publishedDate = item.getString("published_date");
            }
        } catch (JSONException ignored) {
        }
        try {
            if (!item.isNull("available_date")) {
                availableDate = item.getString("available_date");
            }
        } catch (JSONException ignored) {
        }
        pgRatingId = -2;
        try {
            // A value that is not a number throws and keeps pgRatingId at -2, which then skips the
            // lookup below.
            if (!item.isNull("pgrarting") && !TextUtils.isEmpty(item.getString("pgrarting"))) {
                pgRatingId = item.getInt("pgrarting");
            }
        } catch (JSONException ignored) {
        }
        // The lookup runs only when an id was read; otherwise pgRating stays null.
        if (pgRatingId != -2) {
            pgRating = AppData.getPGRatingById(pgRatingId);
        }
        // A missing or null "views" keeps 0; a non-numeric value throws and also keeps 0.
        views = 0;
        try {
            if (!item.isNull("views")) {
                views = item.getInt("views");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; any field added must go in the same place
     * on both sides.
     */
    private Promo(Parcel in) {
        id = in.readInt();
        objectId = in.readInt();
        label = in.readString();
        title = in.readString();
        subTitle = in.readString();
        legend = in.readString();
        description = in.readString();
        thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
        images = in.readParcelable(FICBaseImage.class.getClassLoader());
        publishedDate = in.readString();
        availableDate = in.readString();
        pgRatingId = in.readInt();
        pgRating = in.readParcelable(PGRating.class.getClassLoader());
        views = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(objectId);
        out.writeString(label);
        out.writeString(title);
        out.writeString(subTitle);
        out.writeString(legend);
        out.writeString(description);
        out.writeParcelable(thumbnail, flags);
        out.writeParcelable(images, flags);
        out.writeString(publishedDate);
        out.writeString(availableDate);
        out.writeInt(pgRatingId);
        out.writeParcelable(pgRating, flags);
        out.writeInt(views);
    }

    public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
        public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };

    /**
     * A non-object element throws and ends the loop, so only the tiles before it are returned; an
     * empty array gives an empty list.
     */
    public static ArrayList<Promo> getPromos(JSONArray array) {
        ArrayList<Promo> result = new ArrayList<Promo>();

        try {
            for (int i = 0; i < array.length(); i++) {
                Promo item = new Promo(array.getJSONObject(i));
                result.add(item);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
