/*
 * Builds a show from JSON objects whose key names vary by source, and carries it between Android
 * components through a Parcel. The JSON constructor reads each field in its own try block, so a
 * missing or badly typed value leaves only that field at its default. Images, genres, seasons and
 * related shows are built by their own constructors or list helpers; related shows reuse this
 * class through getShows. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, or every value after the first mismatch is misread.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show implements Parcelable {

    public int id;
    public String label;
    public String title;
    public String subTitle;
    public String legend;
    public String description;
    public FICBaseImage thumbnail;
    public FICImage images;
    public String publishedDate;
    public String availableDate;
    /**
     * Kept only so the rating lookup key survives a Parcel round trip; the constructors are the
     * only code that sets them.
     */
    private int pgRatingId;
    private String pgRatingName;
    public PGRating pgRating;
    public int views;
    public int year;
    public ArrayList<Integer> availableSeasons;
    public AppConstants.ShowType type;
    public int availableSeasonsCount;
    public int availableEpisodesCount;
    public int expiringEpisodesCount;
    public ArrayList<Genre> genres;
    public String descriptionShort;
    public String rating;
    public String url;

    public ArrayList<Show> relatedShows;
    public ArrayList<Season> seasons;

    public Show() {

    }

    public Show(JSONObject item) {

        // -2 marks an absent id. An empty-string id also stays -2, because getInt on "" would
        // throw.
        id = -2;
        try {
            if (!item.isNull("id") && !TextUtils.isEmpty(item.getString("id")))
                id = item.getInt("id");
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("label"))
                label = item.getString("label");
        } catch (JSONException e) {
        }

        try {
            // Alternative key names are tried in order, and the first non-null one wins;
            // "main_text" is read only when "title" is missing or null.
            if (!item.isNull("title"))
                title = item.getString("title");
            else if (!item.isNull("main_text")) {
                title = item.getString("main_text");
            }
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("subtitle")) {
                subTitle = item.getString("subtitle");
            } else if (!item.isNull("sub_text")) {
                subTitle = item.getString("sub_text");
            }

        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("legend"))
                legend = item.getString("legend");
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("description"))
                description = item.getString("description");
            else if (!item.isNull("description_long")) {
                description = item.getString("description_long");
            }
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("thumbnail"))
                thumbnail = new FICBaseImage(item.getJSONObject("thumbnail"));
        } catch (Exception e) {
        }

        try {
            if (!item.isNull("images"))
                images = new FICImage(item.getJSONObject("images"));
        } catch (Exception e) {
        }
        
        try {
        	// A top-level "poster" fills images.poster only when "images" gave no poster or gave
        	// one with an empty url. An FICImage is created to hold it when "images" was missing
        	// or failed to parse.
        	if(!item.isNull("poster")) {
        		FICBaseImage poster = new FICBaseImage(item.getJSONObject("poster"));
        		
        		if(images == null) {
        			images = new FICImage();
        		}
        		
        		if(images.poster == null || TextUtils.isEmpty(images.poster.url)) {
        			images.poster = poster;
        		}
        	}
        } catch (Exception e) {
        }

        try {
            if (!item.isNull("published_date"))
                publishedDate = item.getString("published_date");
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("available_date"))
                availableDate = item.getString("available_date");
        } catch (JSONException e) {
        }

        // -2 means no numeric rating was found. getInt on a string like "PG" throws, the catch
        // leaves -2, and the name lookup below runs instead. For example, 12 or "12" looks up id
        // 12, while "PG" looks up the name "PG".
        pgRatingId = -2;
        try {
            if (!item.isNull("pgrating"))
                pgRatingId = item.getInt("pgrating");
        } catch (JSONException e) {
        }

        if (pgRatingId != -2) {
            pgRating = AppData.getPGRatingById(pgRatingId);
        } else {
            try {
                if (!item.isNull("pgrating")) {
                    pgRatingName = item.getString("pgrating");
                    pgRating = AppData.getPGRatingByName(pgRatingName);
                }
            } catch (JSONException e) {
            }
        }

        views = 0;
        try {
            if (!item.isNull("views"))
                views = item.getInt("views");
        } catch (JSONException e) {
        }

        year = 0;
        try {
            if (!item.isNull("year"))
                year = item.getInt("year");
        } catch (JSONException e) {
        }

        // Only the first non-null key is read. If its value is not an integer, the count stays 0
        // and the later keys are not tried.
        availableEpisodesCount = 0;
        try {
            if (!item.isNull("available_episodes"))
                availableEpisodesCount = item.getInt("available_episodes");
            else if (!item.isNull("episodes"))
                availableEpisodesCount = item.getInt("episodes");
            else if (!item.isNull("number_of_episodes_available"))
                availableEpisodesCount = item.getInt("number_of_episodes_available");
        } catch (JSONException e) {
        }

        expiringEpisodesCount = 0;
        try {
            if (!item.isNull("expiring_episodes"))
                expiringEpisodesCount = item.getInt("expiring_episodes");
            else if (!item.isNull("number_of_episodes_expiring_this_week"))
                expiringEpisodesCount = item.getInt("number_of_episodes_expiring_this_week");
        } catch (JSONException e) {
        }

        // Elements are added one by one, so a non-integer element ends the loop but keeps the
        // seasons already added before it.
        availableSeasons = new ArrayList<>();
        try {
            if (!item.isNull("available_seasons")) {
                JSONArray seasons = item.getJSONArray("available_seasons");

                for (int j = 0; j < seasons.length(); j++) {
                    availableSeasons.add(seasons.getInt(j));
                }
            }
        } catch (JSONException e) {
        }

        genres = new ArrayList<>();
        try {
            // If the array fails to parse, genres keeps the empty list assigned just above rather
            // than becoming null.
            if (!item.isNull("genres"))
                genres = Genre.getGenres(item.getJSONArray("genres"));
            else if (!item.isNull("genre"))
                genres = Genre.getGenres(item.getJSONArray("genre"));
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("description_short"))
                descriptionShort = item.getString("description_short");
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("rating"))
                rating = item.getString("rating");
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("url"))
                url = item.getString("url");
        } catch (JSONException e) {
        }

        relatedShows = new ArrayList<>();
        try {
            // Each related show is parsed by this same constructor, so related entries may carry
            // their own related lists.
            if (!item.isNull("related"))
                relatedShows = getShows(item.getJSONArray("related"));
        } catch (JSONException e) {
        }

        seasons = new ArrayList<>();
        try {
            if (!item.isNull("seasons_available"))
                seasons = Season.getSeasons(item.getJSONArray("seasons_available"));
        } catch (JSONException e) {
        }

        // This must run after availableSeasons is filled above, because the last fallback counts
        // that list. For example, with no count keys and "available_seasons" [1,2,4], the count
        // becomes 3. The "seasons" key here is read as a number, unlike the "seasons_available"
        // array.
        availableSeasonsCount = 0;
        try {
            if (!item.isNull("number_of_seasons_available"))
                availableSeasonsCount = item.getInt("number_of_seasons_available");
            else if (!item.isNull("seasons"))
                availableSeasonsCount = item.getInt("seasons");
            else if (availableSeasons != null)
                availableSeasonsCount = availableSeasons.size();
        } catch (JSONException e) {
        }

        try {
            if (!item.isNull("type"))
                type = AppConstants.ShowType.fromString(item.getString("type"));
        } catch (JSONException e) {
        }

        // A type that is absent, unreadable or converted to null falls back to ONEOFF, so type is
        // never null after JSON parsing.
        if(type == null) {
        	type = AppConstants.ShowType.ONEOFF;
        }
    }

    /**
     * Reads in the same sequence writeToParcel writes. A field added to one method must be added
     * at the same position in the other.
     */
    private Show(Parcel in) {
        id = in.readInt();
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
        pgRatingName = in.readString();
        pgRating = in.readParcelable(PGRating.class.getClassLoader());
        views = in.readInt();
        year = in.readInt();
        availableSeasons = in.readArrayList(Integer.class.getClassLoader());
        availableEpisodesCount = in.readInt();
        expiringEpisodesCount = in.readInt();
        genres = in.createTypedArrayList(Genre.CREATOR);
        descriptionShort = in.readString();
        rating = in.readString();
        url = in.readString();
        // Related shows are rebuilt recursively through this class's own CREATOR.
        relatedShows = in.createTypedArrayList(CREATOR);
        seasons = in.createTypedArrayList(Season.CREATOR);
        availableSeasonsCount = in.readInt();
        // The enum was written with writeSerializable, so it is read back with readSerializable
        // and cast.
        type = (AppConstants.ShowType) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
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
        out.writeString(pgRatingName);
        out.writeParcelable(pgRating, flags);
        out.writeInt(views);
        out.writeInt(year);
        out.writeList(availableSeasons);
        out.writeInt(availableEpisodesCount);
        out.writeInt(expiringEpisodesCount);
        out.writeTypedList(genres);
        out.writeString(descriptionShort);
        out.writeString(rating);
        out.writeString(url);
        out.writeTypedList(relatedShows);
        out.writeTypedList(seasons);
        out.writeInt(availableSeasonsCount);
        out.writeSerializable(type);
    }

    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

    /**
     * Builds one Show per array element. If an element is not a JSON object, the loop stops and
     * returns the shows parsed before it.
     */
    public static ArrayList<Show> getShows(JSONArray array) {

        ArrayList<Show> result = new ArrayList<>();

        try {
            for (int j = 0; j < array.length(); j++) {
                Show item = new Show(array.getJSONObject(j));
                result.add(item);
            }
        } catch (JSONException e) {
        }

        return result;
    }
}
