/*
 * Holds a genre's id, name and code, read from JSON objects that use either plain keys or
 * genre_-prefixed ones, and passed through parcels as int, string, string. getGenres turns a JSON
 * array into a list of these, and Episode uses it to fill its genre list.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Genre implements Parcelable {
	
	public int id;
	public String name;
	public String code;
	
	public Genre() {
		
	}
	
	public Genre(JSONObject jsonObject)
	{		
		// -2 marks a genre with no readable id key.
		id = -2;
		try
		{
			if( !jsonObject.isNull("id") )
			{
				id = jsonObject.getInt("id");
			}
			else if( !jsonObject.isNull("genre_id") )
			{
				id = jsonObject.getInt("genre_id");
			}
		} catch (JSONException e) {}
	
		try
		{
			if( !jsonObject.isNull("name") )
			{
				name = jsonObject.getString("name");
			}
			else if( !jsonObject.isNull("genre_name") )
			{
				name = jsonObject.getString("genre_name");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !jsonObject.isNull("code") )
			{
				code = jsonObject.getString("code");
			}
			else if( !jsonObject.isNull("genre_code") )
			{
				code = jsonObject.getString("genre_code");
			}
		} catch (JSONException e) {}
	}
	
	private Genre(Parcel in) {	
		id = in.readInt();
		name = in.readString();
		code = in.readString();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(code);
	}

	public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
    
	/**
	 * Returns a new list, empty for an empty array; an element that is not an object ends the
	 * loop, and only the genres parsed before it are returned.
	 */
	public static ArrayList<Genre> getGenres(JSONArray jsonArray)
	{
		ArrayList<Genre> genres = new ArrayList<Genre>();
		
		try 
		{
			for(int i = 0; i < jsonArray.length(); ++i)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i); 
				Genre genre = new Genre( jsonObject );
				genres.add( genre );
			}
		} catch (JSONException e) {}
		
		return genres;
	}
}
