// Stand-in for Google Analytics: sends nothing anywhere, keeps every hit its trackers send in memory (getHits).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Every hit sent so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }

    void addHit(Map<String, String> hit) {
        hits.add(hit);
    }
}
