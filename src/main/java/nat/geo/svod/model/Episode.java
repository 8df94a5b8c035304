/*
 * Holds one episode read from JSON, with each key parsed in its own try block so a bad or missing
 * key leaves only that field at its default; several fields accept a second key name when the
 * first is absent or null. Availability is judged from date strings: the four date getters parse
 * them with the shared TimeUtils formatter and return null on empty or unparsable text, and the
 * availability and expiry checks compare those dates with TimeUtils' current time, treating null
 * as no limit. getEpisodes and getFreeEpisodes build lists from a JSON array while dropping
 * expired entries, and the Parcelable members carry each field.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Episode implements Parcelable {
	
	public int id;
	public int showId;
	public String showTitle;
	public String title;
	public String description;
	public int duration;
	public int percentageWatched;
	/**
	 * Raw rating id kept for the parcel; -2 means none was read and no lookup was made.
	 */
	private int pgRatingId;
	public PGRating pgRating;
	public String videoUrl;
	public String videoGuid;
	public FICBaseImage thumbnail;
	public int number;
	public String seasonNumber;
	public String expiresDate;
	public String availableDate;
	public String subTitle;
	public String descriptionShort;
	public String label;
	public boolean isFree;
	public String expiresDateFree;
	public String availableDateFree;
	public String rating;
	public String url;
	public int prev;
	public int next;
	public ArrayList<Genre> genres;
	
	public Episode() {
		
	}
	
	public Episode(JSONObject json)
	{
		// -2 marks an episode with no readable id; getCWSeconds passes this id to the profile
		// lookup as it stands.
		id = -2;
		try
		{
			if( !json.isNull("id") )
			{
				id = json.getInt("id");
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
		
		percentageWatched = 0;
		try
		{
			if( !json.isNull("percentage_watched") )
			{
				percentageWatched = json.getInt("percentage_watched");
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
		
		// Falls back to the poster object only when thumbnail is absent or null; if thumbnail
		// exists but is not a readable object, the exception also skips the poster branch and
		// thumbnail stays null.
		try
		{
			if( !json.isNull("thumbnail") )
			{
				thumbnail = new FICBaseImage(json.getJSONObject("thumbnail"));
			}
			else if( !json.isNull("poster") )
			{
				thumbnail = new FICBaseImage(json.getJSONObject("poster"));
			}

		} catch (Exception e) {}
		

		// number keeps Java's default 0 when neither key is readable, unlike id and showId which
		// default to -2; prev and next below behave the same way.
		try
		{
			if( !json.isNull("number") )
			{
				number = json.getInt("number");
			}
			else if( !json.isNull("episode_number") )
			{
				number = json.getInt("episode_number");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("season") )
			{
				seasonNumber = json.getString("season");
			}
			else if( !json.isNull("episode_season") )
			{
				seasonNumber = json.getString("episode_season");
			}
		} catch (JSONException e) {}
		
		// Dates stay as raw strings here; parsing happens later in the date getters, so a
		// malformed value only shows up when availability or expiry is checked.
		try
		{
			if( !json.isNull("expires") )
			{
				expiresDate = json.getString("expires");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("available") )
			{
				availableDate = json.getString("available");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("text_to_display") )
			{
				subTitle = json.getString("text_to_display");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("description_short") )
			{
				descriptionShort = json.getString("description_short");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("label") )
			{
				label = json.getString("label");
			}
		} catch (JSONException e) {}
		
		// With the default false, isExpiredFree returns true and isAvailableFree returns false
		// unless the JSON sets isFree.
		isFree = false;
		try
		{
			if( !json.isNull("isFree") )
			{
				isFree = json.getBoolean("isFree");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("freeExpires") )
			{
				expiresDateFree = json.getString("freeExpires");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("freeAvailable") )
			{
				availableDateFree = json.getString("freeAvailable");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("rating") )
			{
				rating = json.getString("rating");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("url") )
			{
				url = json.getString("url");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("prev") )
			{
				prev = json.getInt("prev");
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("next") )
			{
				next = json.getInt("next");
			}
		} catch (JSONException e) {}
		
		// Starts as an empty list so genres is not null after this constructor, even when neither
		// key is present or getJSONArray throws.
		genres = new ArrayList<Genre>();
		try
		{
			if( !json.isNull("genres") )
			{
				JSONArray genresObject = json.getJSONArray("genres");
				genres = Genre.getGenres( genresObject );
			}
			else if( !json.isNull("genre") )
			{
				JSONArray genresObject = json.getJSONArray("genre");
				genres = Genre.getGenres( genresObject );
			}
		} catch (JSONException e) {}
	}
	
	/**
	 * Reads in the exact order writeToParcel writes; isFree comes back from a single byte, any
	 * non-zero value meaning true.
	 */
	private Episode(Parcel in) {	
		id = in.readInt();
		showId = in.readInt();
		showTitle = in.readString();
		title = in.readString();
		description = in.readString();
		duration = in.readInt();
		percentageWatched = in.readInt();
		pgRatingId = in.readInt();
		pgRating = in.readParcelable(PGRating.class.getClassLoader());
		videoUrl = in.readString();
		videoGuid = in.readString();
		thumbnail =  in.readParcelable(FICBaseImage.class.getClassLoader());
		number = in.readInt();
		seasonNumber = in.readString();
		expiresDate = in.readString();
		availableDate = in.readString();
		subTitle = in.readString();
		descriptionShort = in.readString();
		label = in.readString();
		isFree = (in.readByte() != 0);
		expiresDateFree = in.readString();
		availableDateFree = in.readString();
		rating = in.readString();
		url = in.readString();
		prev = in.readInt();
		next = in.readInt();
		genres = in.createTypedArrayList( Genre.CREATOR );
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(showId);
		out.writeString(showTitle);
		out.writeString(title);
		out.writeString(description);
		out.writeInt(duration);
		out.writeInt(percentageWatched);
		out.writeInt(pgRatingId);
		out.writeParcelable(pgRating, flags);
		out.writeString(videoUrl);
		out.writeString(videoGuid);
		out.writeParcelable(thumbnail, flags);
		out.writeInt(number);
		out.writeString(seasonNumber);
		out.writeString(expiresDate);
		out.writeString(availableDate);
		out.writeString(subTitle);
		out.writeString(descriptionShort);
		out.writeString(label);
		// Written as one byte, 1 for true and 0 for false.
		out.writeByte((byte) (isFree ? 1 : 0));
		out.writeString(expiresDateFree);
		out.writeString(availableDateFree);
		out.writeString(rating);
		out.writeString(url);
		out.writeInt(prev);
		out.writeInt(next);
		out.writeTypedList(genres);
	}

	public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
    
	/**
	 * Keeps only items whose free window is still open: an item with isFree false is dropped
	 * because isExpiredFree returns true for it, and one whose freeExpires is already past is
	 * dropped too. An element that is not an object stops the loop and returns what was collected
	 * so far.
	 */
	public static ArrayList<Episode> getFreeEpisodes(JSONArray json)
	{
		ArrayList<Episode> episodes = new ArrayList<Episode>();
		
		try 
		{
			for(int i = 0; i < json.length(); ++i)
			{
				JSONObject jsonObject = json.getJSONObject(i); 
				Episode episode = new Episode(jsonObject);
				if( !episode.isExpiredFree() )
				{
					episodes.add(episode);
				}
			}
		} catch (JSONException e) {}
		
		return episodes;
	}
	
	/**
	 * Drops items whose expires date is before now; items with no or unparsable expires date are
	 * kept. Available dates are not checked here, so items not yet available are included.
	 */
	public static ArrayList<Episode> getEpisodes(JSONArray json)
	{
		ArrayList<Episode> episodes = new ArrayList<Episode>();
		
		try 
		{
			for(int i = 0; i < json.length(); ++i)
			{
				JSONObject jsonObject = json.getJSONObject(i); 
				Episode episode = new Episode(jsonObject);
				if( !episode.isExpired() )
				{
					episodes.add(episode);
				}	
			}
		} catch (JSONException e) {}
		
		return episodes;
	}
	
	/**
	 * Returns null for an empty string or text the formatter cannot parse, after printing the
	 * stack trace; the availability checks read null as no date limit.
	 */
	public Date getAvailableDate()
	{
		Date availableDate = null;
		if( !TextUtils.isEmpty( this.availableDate ) )
		{
			try 
			{	
				availableDate = TimeUtils.getSimpleFormatter().parse( this.availableDate );
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		return availableDate;
	}
	
	public Date getExpireDate()
	{
		Date expireDate = null;
		if( !TextUtils.isEmpty( expiresDate ) )
		{
			try 
			{	
				expireDate = TimeUtils.getSimpleFormatter().parse( expiresDate );
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		return expireDate;
	}
	
	public Date getAvailableDateFree()
	{
		Date availableDate = null;
		if( !TextUtils.isEmpty( availableDateFree ) )
		{
			try 
			{	
				availableDate = TimeUtils.getSimpleFormatter().parse( availableDateFree );
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		return availableDate;
	}
	
	public Date getExpireDateFree()
	{
		Date expireDate = null;
		if( !TextUtils.isEmpty( expiresDateFree ) )
		{
			try 
			{	
				expireDate = TimeUtils.getSimpleFormatter().parse( expiresDateFree );
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		return expireDate;
	}	
	
	/**
	 * True unless a parsed available date exists and is not strictly before now; for example, an
	 * available date one hour from now gives false, while a missing or unparsable one gives true.
	 */
	public boolean isAvailable()
	{
		boolean available = true;
		if( !TextUtils.isEmpty( availableDate ) )
		{			
			Date availableDate = this.getAvailableDate();
			if( availableDate != null )
			{
				Date currentDate = TimeUtils.getCurrentTime().getTime();
				available = availableDate.before(currentDate);
			}
		}
		return available;
	}
	
	/**
	 * True only when a parsed expires date lies strictly before now; a missing or unparsable date
	 * means the episode never counts as expired.
	 */
	public boolean isExpired()
	{
		boolean expired = false;
		if( !TextUtils.isEmpty( expiresDate ) )
		{			
			Date expireDate = this.getExpireDate();
			if( expireDate != null )
			{
				Date currentDate = TimeUtils.getCurrentTime().getTime();
				expired = expireDate.before(currentDate);
			}
		}
		return expired;
	}
	
	/**
	 * False whenever isFree is false or the free window has ended. Otherwise this follows the same
	 * rule as isAvailable, using the free start date.
	 */
	public boolean isAvailableFree()
	{
		boolean available = true;
		if( !isFree || isExpiredFree() )
		{
			available = false;
		}
		else if( !TextUtils.isEmpty( availableDateFree ) )
		{
			Date availableDate = this.getAvailableDateFree();
			if( availableDate != null )
			{
				Date currentDate = TimeUtils.getCurrentTime().getTime();
				available = availableDate.before(currentDate);
			}
		}
		return available;
	}
	
	/**
	 * Treats a non-free episode as expired, so getFreeEpisodes drops it; for a free one with no or
	 * unparsable freeExpires it returns false.
	 */
	public boolean isExpiredFree()
	{
		boolean expired = false;
		if( !isFree )
		{
			expired = true;
		}
		else if( !TextUtils.isEmpty( expiresDateFree ) )
		{			
			Date expireDate = this.getExpireDateFree();
			if( expireDate != null )
			{
				Date currentDate = TimeUtils.getCurrentTime().getTime();
				expired = expireDate.before(currentDate);
			}
		}
		return expired;
	}
	
	/**
	 * Returns 0 when there is no current profile; otherwise the profile's stored value for this
	 * episode's id.
	 */
	public int getCWSeconds()
	{
		if( _Current.getProfile() == null ) return 0;
		return _Current.getProfile().getContinueWatchingCompletedTimestamp( id );
	}
}
