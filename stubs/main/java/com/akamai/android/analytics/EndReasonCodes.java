// Stand-in for the media analytics plugin's end reasons (com.akamai.android.analytics, not served).
package com.akamai.android.analytics;

public enum EndReasonCodes {
    Play_End_Detected
}
