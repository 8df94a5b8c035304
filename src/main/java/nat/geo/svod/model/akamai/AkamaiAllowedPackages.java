/*
 * Reads one resource-access JSON reply into public fields for the package code, security token,
 * expiry and authorization flag, and sets each field only when its key is present.
 */
package nat.geo.svod.model.akamai;

import org.json.JSONException;
import org.json.JSONObject;

public class AkamaiAllowedPackages {

	public String packageCode;
	public String token;
	public long timestamp;
	public Boolean authorization;
	
	
	public AkamaiAllowedPackages(JSONObject item) throws JSONException{
		// A failed read stops the remaining reads and leaves those fields null or zero.
		try {
			if(item.has("resource")){
				this.packageCode = item.getString("resource");
			}
			if(item.has("security_token")){
				this.token = item.getString("security_token");
			}
			if(item.has("expires")){
				this.timestamp  = item.getLong("expires");
			}
			if(item.has("authorization")){
				this.authorization = item.getBoolean("authorization");
			}
			
		} catch (Exception e) {
		}
	}
}
