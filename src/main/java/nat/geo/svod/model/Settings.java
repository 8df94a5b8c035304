/*
 * Turns a configuration JSON object into feature flags and service settings. Every key is read in
 * its own try, so one malformed value never blocks the rest. Booleans fall back to false except
 * shortClipAgeVerification, which falls back to true. String fields stay null when their key is
 * absent, null or unreadable. The no-argument constructor leaves every field at Java defaults, so
 * shortClipAgeVerification is false there.
 */
package nat.geo.svod.model;

import nat.geo.svod.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    public boolean pgRatingLogo;
    /**
     * Null when the config has no usable "model" value.
     */
    public AppConstants.PurchaseModel model;
    public boolean fullEpisodeAgeVerification;
    public boolean shortClipAgeVerification;
    public boolean enableAds;
    public boolean authenticationRequired;
    public boolean parentalControlMandatory;
    public boolean freeEpisodes;
    public String googleAnalyticsId;
    public String tokenDomain;
    public boolean useDOBforFBConnect;
    public boolean userFunctionalities;
    public String videoPlatformUrl;
    public String clipPlatformUrl;
    public String facebookAppId;
    public String akaPluginConfUrl;
    public String videoAdsUrl;
    public String clipAdsUrl;

    public Settings() {

    }

    /**
     * The boolean blocks share one pattern. Each sets its default, overwrites it only when the key
     * is present, and restores the default in the catch. The catch is needed because getBoolean
     * throws for values such as 1 or "yes" that are neither booleans nor the strings "true" and
     * "false".
     */
    public Settings(JSONObject item) {
        // Unlike the other flags, this one defaults to true, so a missing or unreadable value
        // keeps this check enabled.
        shortClipAgeVerification = true;
        try {
            // has() together with isNull() skips both a missing key and an explicit JSON null,
            // keeping the default in both cases.
            if (item.has("shortClipAgeVerification") && !item.isNull("shortClipAgeVerification")) {
                shortClipAgeVerification = item.getBoolean("shortClipAgeVerification");
            }
        } catch (Exception ignore) {
            shortClipAgeVerification = true;
        }

        pgRatingLogo = false;
        try {
            if (item.has("pgRatingLogo") && !item.isNull("pgRatingLogo")) {
                pgRatingLogo = item.getBoolean("pgRatingLogo");
            }
        } catch (Exception ignore) {
            pgRatingLogo = false;
        }

        // No default is set before the try, but the field starts null, so absent and unreadable
        // values both leave it null.
        try {
            if (item.has("googleAnalyticsId") && !item.isNull("googleAnalyticsId")) {
                googleAnalyticsId = item.getString("googleAnalyticsId");
            }
        } catch (Exception ignore) {
            googleAnalyticsId = null;
        }

        authenticationRequired = false;
        try {
            if (item.has("authenticationRequired") && !item.isNull("authenticationRequired")) {
                authenticationRequired = item.getBoolean("authenticationRequired");
            }
        } catch (Exception ignore) {
            authenticationRequired = false;
        }

        fullEpisodeAgeVerification = false;
        try {
            if (item.has("fullEpisodeAgeVerification") && !item.isNull("fullEpisodeAgeVerification")) {
                fullEpisodeAgeVerification = item.getBoolean("fullEpisodeAgeVerification");
            }
        } catch (Exception ignore) {
            fullEpisodeAgeVerification = false;
        }

        enableAds = false;
        try {
            if (item.has("enableAds") && !item.isNull("enableAds")) {
                enableAds = item.getBoolean("enableAds");
            }
        } catch (Exception ignore) {
            enableAds = false;
        }

        try {
            // The raw string is mapped through PurchaseModel.fromString; model stays null when the
            // key is absent or null.
            if (item.has("model") && !item.isNull("model")) {
                model = AppConstants.PurchaseModel.fromString(item.getString("model"));
            }
        } catch (Exception ignore) {
            model = null;
        }

        freeEpisodes = false;
        try {
            if (item.has("freeEpisodes") && !item.isNull("freeEpisodes")) {
                freeEpisodes = item.getBoolean("freeEpisodes");
            }
        } catch (Exception ignore) {
            freeEpisodes = false;
        }

        parentalControlMandatory = false;
        try {
            if (item.has("parentalControlMandatory") && !item.isNull("parentalControlMandatory")) {
                parentalControlMandatory = item.getBoolean("parentalControlMandatory");
            }
        } catch (Exception ignore) {
            parentalControlMandatory = false;
        }

        try {
            if (item.has("tokenDomain") && !item.isNull("tokenDomain")) {
                tokenDomain = item.getString("tokenDomain");
            }
        } catch (Exception ignore) {
            tokenDomain = null;
        }

        useDOBforFBConnect = false;
        try {
            // The camelCase key takes precedence; the snake_case spelling is read only when the
            // camelCase one is absent or null.
            if (item.has("useDOBforFBConnect") && !item.isNull("useDOBforFBConnect")) {
                useDOBforFBConnect = item.getBoolean("useDOBforFBConnect");
            } else if ((item.has("use_dob_for_fbconnect") && !item.isNull("use_dob_for_fbconnect"))) {
                useDOBforFBConnect = item.getBoolean("use_dob_for_fbconnect");
            }
        } catch (Exception ignore) {
            useDOBforFBConnect = false;
        }

        // There is no explicit default line here, so this flag relies on the field starting false.
        try {
            if (item.has("userFunctionalities") && !item.isNull("userFunctionalities")) {
                userFunctionalities = item.getBoolean("userFunctionalities");
            }
        } catch (Exception ignore) {
            userFunctionalities = false;
        }

        // These string fields use isNull alone, which is also true for a missing key, and they
        // catch only JSONException; an error is printed and the field stays null.
        try {
            if (!item.isNull("videoPlatformUrl")) {
                videoPlatformUrl = item.getString("videoPlatformUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!item.isNull("clipPlatformUrl")) {
                clipPlatformUrl = item.getString("clipPlatformUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!item.isNull("facebookAppId")) {
                facebookAppId = item.getString("facebookAppId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!item.isNull("akaPluginConfUrl")) {
                akaPluginConfUrl = item.getString("akaPluginConfUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!item.isNull("videoAdsUrl")) {
                videoAdsUrl = item.getString("videoAdsUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        videoAdsUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/INT_KABUKI&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&ad_rule=1&url=[referrer_url]&description_url=[description_url]&correlator={N}&cmsid=2422";
        clipAdsUrl = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/INT_KABUKI/CLIPS&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
    }
}
