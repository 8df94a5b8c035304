/*
 * Holds one image's URL and pixel size, built directly, from JSON or from a parcel, and written
 * back to a parcel as url, width, height in that order.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FICBaseImage implements Parcelable {
	
	public String url;
	public int width;
	public int height;
	
	public FICBaseImage() {
		
	}
	
	public FICBaseImage(String imageUrl, int imageWidth, int imageHeight) {
		url = imageUrl;
		width = imageWidth;
		height = imageHeight;
	}
	
	private FICBaseImage(Parcel in) {	
		url = in.readString();
		width = in.readInt();
		height = in.readInt();
	}
	
	/**
	 * A missing or null url leaves url null, but an unreadable url throws JSONException to the
	 * caller; width and height fall back to 0 when absent or not readable as ints.
	 */
	public FICBaseImage(JSONObject json) throws JSONException
	{
		if( !json.isNull("url") )
		{
			url = json.getString("url");
		}
		
		try
		{
			if( !json.isNull("width") )
			{
				width = json.getInt("width");
			}
		} catch (Exception e) {width = 0;}
		
		try
		{
			if( !json.isNull("height") )
			{
				height = json.getInt("height");
			}
		} catch (Exception e) {height = 0;}
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeInt(width);
		out.writeInt(height);
	}

	public static final Parcelable.Creator<FICBaseImage> CREATOR = new Parcelable.Creator<FICBaseImage>() {
        public FICBaseImage createFromParcel(Parcel in) {
            return new FICBaseImage(in);
        }

        public FICBaseImage[] newArray(int size) {
            return new FICBaseImage[size];
        }
    };
}
