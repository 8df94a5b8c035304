/*
 * Groups three FICBaseImage variants, promo, slider and poster, read from one JSON object of image
 * entries and carried through parcels as three nested parcelables in that order. Each variant that
 * is missing or fails to parse stays null without affecting the others.
 */
package nat.geo.svod.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FICImage implements Parcelable {
	
	public FICBaseImage promo;
	public FICBaseImage slider;
	public FICBaseImage poster;
	
	public FICImage() {
		
	}
	
	public FICImage(JSONObject json) throws JSONException
	{
		try
		{
			// promo_web_big wins over promo_app; promo_app is tried only when promo_web_big is
			// absent or null, not when it is present but unreadable, which leaves promo null.
			if( !json.isNull("promo_web_big") )
			{
				promo = new FICBaseImage( json.getJSONObject("promo_web_big"));
			}
			else if( !json.isNull("promo_app") )
			{
				promo = new FICBaseImage( json.getJSONObject("promo_app"));
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("slider_app") )
			{
				slider = new FICBaseImage( json.getJSONObject("slider_app"));
			}
		} catch (JSONException e) {}
		
		try
		{
			if( !json.isNull("poster_app") )
			{
				poster = new FICBaseImage( json.getJSONObject("poster_app"));
			}
		} catch (JSONException e) {}
	}
	
	private FICImage(Parcel in) {	
		promo = in.readParcelable(FICBaseImage.class.getClassLoader());
		slider = in.readParcelable(FICBaseImage.class.getClassLoader());
		poster = in.readParcelable(FICBaseImage.class.getClassLoader());
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(promo, flags);
		out.writeParcelable(slider, flags);
		out.writeParcelable(poster, flags);
	}

	public static final Parcelable.Creator<FICImage> CREATOR = new Parcelable.Creator<FICImage>() {
        public FICImage createFromParcel(Parcel in) {
            return new FICImage(in);
        }

        public FICImage[] newArray(int size) {
            return new FICImage[size];
        }
    };
}
