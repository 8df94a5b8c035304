// Stand-in for ExoPlayer 1.x's CaptionStyleCompat (not served): the colours, edge and typeface of captions.
package com.google.android.exoplayer.text;

import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

public class CaptionStyleCompat {

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /**
     * Each colour is copied as it stands, whereas ExoPlayer on Android 5.0 and later puts in its
     * defaults for colours the user left unset.
     */
    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor, captionStyle.windowColor,
                captionStyle.edgeType, captionStyle.edgeColor, captionStyle.getTypeface());
    }
}
