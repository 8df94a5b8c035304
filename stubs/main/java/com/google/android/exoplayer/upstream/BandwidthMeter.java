// Stand-in for ExoPlayer 1.x's BandwidthMeter interface (not served).
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
