/*
 * Builds the server endpoints from the server_url string resource and names the wire values the
 * app exchanges with the server. Region URLs insert the urlCode of _Current's region after the
 * server URL, so each getter reflects the region in force when it is called. The push URLs, by
 * contrast, are fixed when the class initialises. Several templates carry a %d or %s placeholder
 * to be filled with String.format. The enums map wire strings or integers to constants, and every
 * lookup returns null when nothing matches.
 */
package nat.geo.svod.util;

import nat.geo.svod.R;

/**
 * Endpoints and wire values. Every URL starts at the server_url setting; the content URLs add the
 * current region's urlCode, so they are built on each call.
 */
public class AppConstants {

    static String getServerUrl() {
        // Read on each call through AppManager's context, so that context must exist before any
        // URL is built.
        return AppManager.getContext().getString(R.string.server_url);
    }

    private static String getRegionUrl() {
        // _Current.getRegion() must already be set; with server URL S and urlCode us, getLaunchUrl
        // gives S/us/launch.
        return getServerUrl() + "/" + _Current.getRegion().urlCode;
    }

    public static final String APPLICATION_URL = "market://details?id=nat.geo.svod";
    public static final String SENDER_ID = "000000000000";
    public static final int NOTIFICATION_ENABLED_VALUE = 1;

    // Read once, when the class is first used, which is after the application has started.
    public static final String NOTIFICATION_REGISTER_URL = getServerUrl() + "/push/register";
    /**
     * The string holds a literal %d, so it must be passed through String.format with an integer
     * before use.
     */
    public static final String NOTIFICATION_UPDATE_URL = getServerUrl() + "/push/device/%d";
    /**
     * For example, String.format(NOTIFICATION_OPEN_URL, "abc") ends in
     * /push/notification/abc/open.
     */
    public static final String NOTIFICATION_OPEN_URL = getServerUrl() + "/push/notification/%s/open";

    public static String getGeoLocationUrl() { return getServerUrl() + "/geo"; }

    public static String getLaunchUrl() { return getRegionUrl() + "/launch"; }

    public static String getProvidersUrl() { return getRegionUrl() + "/providers"; }

    public static String getHomeUrl() { return getRegionUrl() + "/home"; }

    public static String getFreeEpisodesUrl() { return getRegionUrl() + "/episodes/free"; }

    public static String getShowsUrl() { return getRegionUrl() + "/shows"; }

    /**
     * Takes an integer through %d, while the clip details URL below takes %s, so clip ids are
     * formatted as strings.
     */
    public static String getShowDetailsUrl() { return getRegionUrl() + "/shows/%d"; }

    public static String getEpisodeDetailsUrl() { return getRegionUrl() + "/episodes/%d"; }

    public static String getClipsUrl() { return getRegionUrl() + "/clips"; }

    public static String getClipDetailsUrl() { return getRegionUrl() + "/clips/%s"; }

    /**
     * The value formatted into %s becomes the q parameter exactly as given; nothing here encodes
     * it.
     */
    public static String getSearchUrl() { return getRegionUrl() + "/search?q=%s"; }

    /**
     * Home feed row types. Only the first three come from the feed; fromInteger maps a view type
     * to the constant of that ordinal, so 0 is PROMOS.
     */
    public enum HomeRowType {
        PROMOS("promos"),
        CLIPS("clips"),
        CATEGORIES("categories"),
        FREE_EPISODES("free_episodes"),
        CONTINUE_WATCHING("continue_watching"),
        FAVORITES("favorites"),
        RECOMMENDATIONS("recommendations");

        private final String name;

        HomeRowType(String name) {
            this.name = name;
        }

        public static HomeRowType fromString(String name) {
            for (HomeRowType type : values()) {
                // Case is ignored, so "PROMOS" and "promos" both give PROMOS; a null name matches
                // nothing, because equalsIgnoreCase(null) is false.
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }

        public static HomeRowType fromInteger(int value) {
            // The bounds check returns null instead of throwing: 2 gives CATEGORIES, while 7 or -1
            // give null. Reordering the constants changes which integer maps to which row type.
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum PurchaseModel {
        AKAMAI("akamai"),
        SUBSCRIBE("subscribe"),
        BOTH("both");

        private final String name;

        PurchaseModel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Case-insensitive as well; "Both" gives BOTH, and an unknown or null name gives null.
         */
        public static PurchaseModel fromString(String name) {
            for (PurchaseModel model : values()) {
                if (model.name.equalsIgnoreCase(name)) return model;
            }
            return null;
        }
    }

    /**
     * Values equal the cardType enum of the CardModule attribute.
     */
    public enum CardType {
        SHOW_PORTRAIT(0),
        SHOW_PORTRAIT_TEXT(1),
        CLIP_LANDSCAPE(2),
        CLIP_LANDSCAPE_TEXT_RIGHT(3),
        EPISODE_LANDSCAPE(4),
        EPISODE_TEXT_ONLY(5);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches by the stored value, not the ordinal; 5 gives EPISODE_TEXT_ONLY and 6 gives
         * null.
         */
        public static CardType fromInteger(int value) {
            for (CardType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * Menu entry content types, by the code the launch menu sends.
     */
    public enum ContentType {
        HOME(1),
        SHOWS(2),
        GENRE(3),
        CATEGORY(4),
        CLIPS(5),
        WEBVIEW_TERMS(6),
        WEBVIEW_PRIVACY(7),
        WEBVIEW_FAQ(8),
        WEBVIEW_INFO(9);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        /**
         * Codes start at 1, so each code is the ordinal plus one; 1 gives HOME, while 0 or 10 give
         * null.
         */
        public static ContentType fromInteger(int value) {
            for (ContentType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    public enum ShowType {
        ONEOFF("oneoff"),
        SERIES("series");

        private final String name;

        ShowType(String name) {
            this.name = name;
        }

        /**
         * "Series" gives SERIES; any other text, or null, gives null.
         */
        public static ShowType fromString(String name) {
            for (ShowType type : values()) {
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }
    }
}
