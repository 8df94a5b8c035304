/*
 * A plain ImageView subclass that adds no behaviour; both constructors pass straight to ImageView.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base image view of AspectRatioImageView.
 */
public class ImageViewForeground extends ImageView
{
    public ImageViewForeground(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ImageViewForeground(Context context)
    {
        super(context);
    }
}
