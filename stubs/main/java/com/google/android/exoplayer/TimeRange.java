// Stand-in for ExoPlayer 1.x's available time range (not served): only named as a parameter type.
package com.google.android.exoplayer;

public interface TimeRange {
}
