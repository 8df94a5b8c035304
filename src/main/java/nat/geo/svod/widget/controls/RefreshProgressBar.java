/*
 * A ProgressBar with show and hide shortcuts; hide uses GONE, so the hidden bar also gives up its
 * layout space.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator shown while a request runs.
 */
public class RefreshProgressBar extends ProgressBar
{
    public RefreshProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void show()
    {
        setVisibility(VISIBLE);
    }
    
    public void hide()
    {
        setVisibility(GONE);
    }
}
