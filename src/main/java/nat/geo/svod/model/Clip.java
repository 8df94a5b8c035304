/*
 * Holds one video clip read from a JSON object, with each key parsed in its own try block so a
 * missing, null or unreadable key leaves only that field at its default instead of failing the
 * whole object. The rating object is resolved through AppData from the parsed rating id, and the
 * thumbnail is built as an FICBaseImage. getClips maps a JSON array to a list of clips, and the
 * Parcelable members let a Clip be written to and rebuilt from an Android Parcel.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nat.geo.svod.util.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clip implements Parcelable {
	
	public String id;
	public int showId;
	public String showTitle;
	public String title;
	public String description;
	public int duration;
	/**
	 * Kept after parsing, with -2 meaning no rating key was read, so the raw id travels in the
	 * parcel alongside the resolved rating.
	 */
	private int pgRatingId;
	public PGRating pgRating;
	public String videoUrl;
	public String videoGuid;
	public FICBaseImage thumbnail;
	
	public Clip() {
		
	}
	
	public Clip(JSONObject json)
	{
		// -2 marks a clip whose id key was absent, null or unreadable.
		id = "-2";
		try
		{
			if( !json.isNull("id") )
			{
				id = json.getString("id");
			}
		} catch (JSONException e) {}
		
		showId = -2;
		try
		{
			if( !json.isNull("show") )
			{
				showId = json.getInt("show");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("show_title") )
			{
				showTitle = json.getString("show_title");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("title") )
			{
				title = json.getString("title");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("description") )
			{
				description = json.getString("description");
			}
		} catch (JSONException e) {}
		
		duration = 0;
		try
		{
			if( !json.isNull("duration") )
			{
				duration = json.getInt("duration");
			}
		} catch (JSONException e) {}
		
		pgRatingId = -2;
		try
		{
			if( !json.isNull("pgrating") )
			{
				pgRatingId = json.getInt("pgrating");
			}
		} catch (JSONException e) {}
		// The lookup is skipped while the id is still the -2 default, so pgRating stays null; a
		// JSON value of exactly -2 is treated the same way.
		if( pgRatingId != -2 )
		{
			pgRating = AppData.getPGRatingById( pgRatingId );
		}
		
		try
		{
			if( !json.isNull("video_url") )
			{
				videoUrl = json.getString("video_url");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("video_guid") )
			{
				videoGuid = json.getString("video_guid");
			}
		} catch (JSONException e) {}
		
		// Catches every Exception because the FICBaseImage constructor throws JSONException when
		// its url cannot be read, and getJSONObject throws when the value is not an object; either
		// way thumbnail stays null.
		try {
			if (!json.isNull("thumbnail")) {
				thumbnail = new FICBaseImage(json.getJSONObject("thumbnail"));
			}
		} catch (Exception ignored){}

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * one without the other shifts every later read.
	 */
	private Clip(Parcel in) {	
		id = in.readString();
		showId = in.readInt();
		showTitle = in.readString();
		title = in.readString();
		description = in.readString();
		duration = in.readInt();
		pgRatingId = in.readInt();
		pgRating = in.readParcelable(PGRating.class.getClassLoader());
		videoUrl = in.readString();
		videoGuid = in.readString();
		thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(showId);
		out.writeString(showTitle);
		out.writeString(title);
		out.writeString(description);
		out.writeInt(duration);
		out.writeInt(pgRatingId);
		out.writeParcelable(pgRating, flags);
		out.writeString(videoUrl);
		out.writeString(videoGuid);
		out.writeParcelable(thumbnail, flags);
	}

	public static final Parcelable.Creator<Clip> CREATOR = new Parcelable.Creator<Clip>() {
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };
    
	/**
	 * An element that is not a JSON object throws, which ends the loop, so the returned list holds
	 * only the clips parsed before it.
	 */
	public static ArrayList<Clip> getClips(JSONArray jsonArray)
	{
		ArrayList<Clip> clips = new ArrayList<Clip>();
		
		try
		{
			for( int i = 0; i < jsonArray.length(); ++i )
			{
				JSONObject jsonObject = jsonArray.getJSONObject( i );
				Clip clip = new Clip( jsonObject );
				clips.add( clip );
			}
		} catch (JSONException e) {}
		
		return clips;
	}
}
