/*
 * Sends Google Analytics hits through one lazily built Tracker, which is configured from the app
 * settings' analytics ID with exception reporting off and IP anonymizing on. disposeTracker drops
 * the tracker, so the next hit builds a fresh one. Each public trackEvents call funnels into the
 * private overload. That overload sets the screen name, sends a screen view, then sends an event
 * labelled with the click context joined by pipes, and finally clears the screen name.
 */
package nat.geo.svod.util;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GoogleTracker {

    private static Tracker defaultTracker;

    /**
     * synchronized, so concurrent first calls build only one tracker.
     */
    static synchronized Tracker getInstance() {
        if (defaultTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppManager.getContext());
            defaultTracker = analytics.newTracker(AppData.getSettings().googleAnalyticsId);
            defaultTracker.enableExceptionReporting(false);
            defaultTracker.setAnonymizeIp(true);
        }
        return defaultTracker;
    }

    /**
     * Nulling the field makes getInstance reread the analytics ID and create a new tracker on its
     * next call.
     */
    public static void disposeTracker(){
        defaultTracker = null;
    }

    public static void trackEvents(String category, String action, String lastClickedTopBar, String lastClickedGenre, String lastClickedSecondLevelElem, HashMap<Integer, String> dimensions){

        // The category doubles as the screen name and the show is passed as null, so the label's
        // show segment is always NULL.
        trackEvents(category, category, action, lastClickedTopBar, null, lastClickedGenre, lastClickedSecondLevelElem, false, dimensions);
    }

    public static void trackEvents(String category, String action, String lastClickedTopBar, String lastClickedGenre, String lastClickedSecondLevelElem, boolean newSession, HashMap<Integer, String> dimensions){

        trackEvents(category, category, action, lastClickedTopBar, null, lastClickedGenre, lastClickedSecondLevelElem, newSession, dimensions);
    }

    private static void trackEvents(String screenName, String category, String action, String lastClickedTopBar, String lastClickedShow, String lastClickedGenre, String lastClickedSecondLevelElem, boolean newSession, HashMap<Integer, String> dimensions){

        Tracker tracker = getInstance();

        // Empty or null parts become the text NULL. For example, category Home with top bar Shows
        // and nothing else gives Natgeotv|Home|Shows|NULL|NULL|NULL.
        String label = "Natgeotv|"+category+"|"+(TextUtils.isEmpty(lastClickedTopBar)?"NULL":lastClickedTopBar)+"|"+(TextUtils.isEmpty(lastClickedShow)?"NULL":lastClickedShow)+"|"+(TextUtils.isEmpty(lastClickedGenre)?"NULL":lastClickedGenre)+"|"+(TextUtils.isEmpty(lastClickedSecondLevelElem)?"NULL":lastClickedSecondLevelElem);

        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);

        // dimensions must not be null. Each key is used as the custom dimension index, and an
        // empty map adds none.
        for(Map.Entry<Integer, String> dimen : dimensions.entrySet()){
           eventBuilder.setCustomDimension(dimen.getKey(), dimen.getValue());
        }

        if(newSession){
            eventBuilder.setNewSession();
        }

        Map<String, String> event = eventBuilder.build();

        tracker.send(event);

        // Clearing the screen name keeps it from being attached to later hits on the shared
        // tracker.
        tracker.setScreenName(null);
    }

    public enum EventCategories {
        WELCOME("Intro", 0),
        SEARCH_RESULTS("Search Results", 1),
        SIDE_MENU("Side Menu", 2),
        HOME("Home", 3),
        CATEGORY("Category", 4),
        SHOW_DETAILS("Show", 5),
        PLAYER("Player", 6),
        SETTINGS("Settings", 7),
        OFFER("Offer", 8),
        MVPD("Mvpd", 9),
        PROFILE("Profile", 10),
        SHOWS("Shows", 11),
        /**
         * SHOWS and GENRE both carry the value 11, so getValue does not identify a single
         * constant.
         */
        GENRE("Genre", 11);

        EventCategories(String name, int value) {
            this.name = name;
            this.value = value;
        }

        private final String name;
        private final int value;

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
