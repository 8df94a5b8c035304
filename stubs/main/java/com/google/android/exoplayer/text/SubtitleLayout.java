// Stand-in for ExoPlayer 1.x's SubtitleLayout (not served): shows the current cues as text at the bottom, in the caption style.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

public class SubtitleLayout extends TextView {

    private float fractionalTextSize;
    private int cueBackgroundColor;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Only the foreground colour, typeface and cue background colour are applied, and the window
     * colour and edge are dropped, whereas ExoPlayer's SubtitleLayout draws those as well.
     */
    public void setStyle(CaptionStyleCompat style) {
        setTextColor(style.foregroundColor);
        setTypeface(style.typeface);
        cueBackgroundColor = style.backgroundColor;
    }

    /**
     * The text size as a fraction of this view's height.
     */
    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        if (getHeight() > 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionalTextSize * getHeight());
    }

    public void setCues(List<Cue> cues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Cue cue : cues) {
            if (TextUtils.isEmpty(cue.text))
                continue;
            if (text.length() > 0)
                text.append('\n');
            int start = text.length();
            text.append(cue.text);
            text.setSpan(new BackgroundColorSpan(cueBackgroundColor), start, text.length(), 0);
        }
        setText(text);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setFractionalTextSize(fractionalTextSize);
    }
}
