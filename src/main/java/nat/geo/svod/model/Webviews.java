/*
 * Holds the URLs of web pages read from a JSON object: privacy policy, terms, operator list, FAQ
 * and support. Each key is read on its own, so a missing, null or unreadable key leaves only that
 * field null.
 */
package nat.geo.svod.model;

import org.json.JSONObject;

public class Webviews {
	public String privacyPolicy;
	public String termsAndConditions;
	public String tvOperatorList;
	public String faq;
	public String support;

    public Webviews() {

    }
	
    public Webviews(JSONObject item) {
    	try {
            if (!item.isNull("privacyPolicy_Url"))
                privacyPolicy = item.getString("privacyPolicy_Url");
        } catch (Exception e) {
        }
    	
    	try {
            if (!item.isNull("termsAndConditions_Url"))
                termsAndConditions = item.getString("termsAndConditions_Url");
        } catch (Exception e) {
        }
    	
    	try {
            // The JSON key "AndroidOperatorList_Url" fills the tvOperatorList field.
            if (!item.isNull("AndroidOperatorList_Url"))
                tvOperatorList = item.getString("AndroidOperatorList_Url");
        } catch (Exception e) {
        }
    	
    	try {
            if (!item.isNull("faq_Url"))
                faq = item.getString("faq_Url");
        } catch (Exception e) {
        }
    	
    	try {
            if (!item.isNull("support_Url"))
                support = item.getString("support_Url");
        } catch (Exception e) {
        }
    }
}
