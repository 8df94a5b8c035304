// Stand-in for an analytics Tracker: each sent hit, with the tracker's id, screen name and IP setting added, is kept by GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean anonymizeIp;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /**
     * The stand-in reports no exceptions either way.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void setAnonymizeIp(boolean anonymize) {
        this.anonymizeIp = anonymize;
    }

    /**
     * Set on every hit sent until it is set again; null sets none.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", trackingId);
        hit.put("anonymizeIp", String.valueOf(anonymizeIp));
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        analytics.addHit(hit);
    }
}
