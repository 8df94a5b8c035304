package nat.geo.svod.widget.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the promos row on the home page.
 */
public class ViewPagerCustom extends ViewPager
{
    public ViewPagerCustom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
