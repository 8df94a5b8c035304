// Stand-in for the media analytics plugin's error codes (com.akamai.android.analytics, not served).
package com.akamai.android.analytics;

public enum ErrorCodes {
    Application_Close,
    Stream_Not_Found
}
