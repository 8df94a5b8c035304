// Stand-in for the media analytics plugin (com.akamai.android.analytics, not served): it sends nothing and keeps, in memory, everything it is told.
package com.akamai.android.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsPlugin {

    /**
     * Every call in order, as "name" or "name argument", from all plugins.
     */
    public static final List<String> events = new ArrayList<String>();
    public static String viewerId;

    public final String configXmlUrl;
    public final Map<String, String> data = new HashMap<String, String>();
    public PluginCallBacks callBacks;

    /**
     * The context is ignored and configXmlUrl is only stored, so this stub loads no configuration,
     * unlike the library, which fetches its settings from that URL.
     */
    public AnalyticsPlugin(Context context, String configXmlUrl) {
        this.configXmlUrl = configXmlUrl;
    }

    public static void setViewerId(String viewerId) {
        AnalyticsPlugin.viewerId = viewerId;
    }

    public static void handleApplicationClose() {
        events.add("handleApplicationClose");
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }

    public void handleSessionInit(PluginCallBacks callBacks, boolean isInitBuffering) {
        this.callBacks = callBacks;
        events.add("handleSessionInit " + isInitBuffering);
    }

    public void handleBufferStart() {
        events.add("handleBufferStart");
    }

    public void handleBufferEnd() {
        events.add("handleBufferEnd");
    }

    public void handlePlay() {
        events.add("handlePlay");
    }

    public void handlePause() {
        events.add("handlePause");
    }

    public void handleResume(boolean isResumeFromPause) {
        events.add("handleResume " + isResumeFromPause);
    }

    public void handleSeekStart(float position) {
        events.add("handleSeekStart " + position);
    }

    public void handleSeekEnd(float position) {
        events.add("handleSeekEnd " + position);
    }

    public void handlePlayEnd(String endReasonCode) {
        events.add("handlePlayEnd " + endReasonCode);
    }

    public void handleError(String errorCode) {
        events.add("handleError " + errorCode);
    }

    public void handleEnterBackground() {
        events.add("handleEnterBackground");
    }

    public void handleSwitchedTo(int bitrate) {
        events.add("handleSwitchedTo " + bitrate);
    }
}
