/*
 * Holds per-country settings read from one JSON object: a name, an image URL, waiting-video URLs
 * for tablet and phone, sale and info texts and a timezone string. Each key is read in its own try
 * block that catches any Exception, so a missing or malformed key leaves only that field null.
 */
package nat.geo.svod.model;

import org.json.JSONObject;

public class Country {
	
	public String code;
	public String name;
	public String imageUrl;
	public String waitingVideoTabletUrl;
	public String waitingVideoPhoneUrl;
	public String saleText;
	public String saleButtonText;
	public String infoText;
	public String timezone;
	
	public Country() {
		
	}
	
	public Country(JSONObject json)
	{
		try
		{
			if( !json.isNull("code") )
			{
				code = json.getString("code");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("name") )
			{
				name = json.getString("name");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("images") )
			{
				// imageUrl comes only from the nested images object's retina entry; if images is
				// not an object or lacks retina, imageUrl stays null.
				JSONObject imagesObject = json.getJSONObject("images");
				imageUrl = imagesObject.getString("retina");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("waitingVideoTablet") )
			{
				waitingVideoTabletUrl = json.getString("waitingVideoTablet");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("waitingVideoPhone") )
			{
				waitingVideoPhoneUrl = json.getString("waitingVideoPhone");
			}
		} catch (Exception e) {}
		
		// The sale text comes from the description key, and the button label below comes from
		// button.
		try
		{
			if( !json.isNull("description") )
			{
				saleText = json.getString("description");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("button") )
			{
				saleButtonText = json.getString("button");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("info") )
			{
				infoText = json.getString("info");
			}
		} catch (Exception e) {}
		
		try
		{
			if( !json.isNull("timezone") )
			{
				timezone = json.getString("timezone");
			}
		} catch (Exception e) {}
	}
}
