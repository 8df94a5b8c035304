/*
 * Holds an id and title pair, built directly or read from JSON, where the capitalized keys Id and
 * Title are preferred over lowercase ones.
 */
package nat.geo.svod.model;

import org.json.JSONObject;

public class Gender {
	
	public int id;
	public String title;
	
	public Gender() {
		
	}
	
	public Gender(JSONObject json)
	{		
		try
		{
			if( !json.isNull("Id") )
			{
				id = json.getInt("Id");
			}
			else if( !json.isNull("id") )
			{
				id = json.getInt("id");
			}
		} catch (Exception e) {}
	
		try
		{
			if( !json.isNull("Title") )
			{
				title = json.getString("Title");
			}
			else if( !json.isNull("title") )
			{
				title = json.getString("title");
			}
		} catch (Exception e) {}
	}
	
	public Gender(int genderId, String genderTitle) {
		id = genderId;
		title = genderTitle;
	}
	
	/**
	 * Returns the title, which is null when neither title key was readable.
	 */
	public String toString()
	{
		return title;
	}
}
