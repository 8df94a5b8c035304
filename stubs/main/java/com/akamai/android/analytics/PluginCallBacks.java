// Stand-in for the media analytics plugin's callback interface (com.akamai.android.analytics, not served): what the player reports when asked.
package com.akamai.android.analytics;

public interface PluginCallBacks {

    float streamHeadPosition();

    float streamLength();

    float getFps();

    String streamURL();

    boolean isLive();

    String videoSize();

    String viewSize();

    long bytesLoaded();

    String serverIP();

    float playBackRate();

    int droppedFrames();

    boolean isPlaying();
}
