// Stand-in for ExoPlayer 1.x's media format (not served): only its frame rate is read.
package com.google.android.exoplayer.chunk;

public class Format {

    public final float frameRate;

    public Format(float frameRate) {
        this.frameRate = frameRate;
    }
}
