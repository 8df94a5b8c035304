/*
 * RecyclerView that always lays out its items in a vertical grid. The span count and the reverse
 * flag come from XML attributes and are applied once, when the constructor calls setup(). Spacing
 * attributes are read into fields, and the current vertical scroll offset is made available to
 * callers outside the class.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import nat.geo.svod.R;

public class RecyclerViewGrid extends RecyclerView
{
    /**
     * One column is used when the span count attribute is absent.
     */
    private static final int DEFAULT_SPAN_COUNT = 1;
    
    private int horizontalSpacing, verticalSpacing;
    
    private int layoutOrientation, spanCount;
    private boolean reverseLayout;
    
    public RecyclerViewGrid(Context context)
    {
        this(context, null);
    }
    
    public RecyclerViewGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray arrItemDecoration = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewSpacingItemDecoration);
        
        this.verticalSpacing = (int) arrItemDecoration.getDimension(R.styleable.RecyclerViewSpacingItemDecoration_verticalSpacing, 0);
        this.horizontalSpacing = (int) arrItemDecoration.getDimension(R.styleable.RecyclerViewSpacingItemDecoration_horizontalSpacing, 0);
        
        arrItemDecoration.recycle();
        
        TypedArray arrLayout = context.obtainStyledAttributes(attrs, R.styleable.LayoutManagerCustom);
        
        // Always vertical, because there is no orientation attribute for this class.
        this.layoutOrientation = GridLayoutManager.VERTICAL;
        this.spanCount = arrLayout.getInt(R.styleable.LayoutManagerCustom_lmSpanCount, DEFAULT_SPAN_COUNT);
        this.reverseLayout = arrLayout.getBoolean(R.styleable.LayoutManagerCustom_lmReverseLayout, false);
        
        arrLayout.recycle();
        
        setup();
    }
    
    private void setup()
    {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), this.spanCount, this.layoutOrientation, this.reverseLayout);
        
        setLayoutManager(layoutManager);
    }
    
    /**
     * Makes the protected scroll offset public, for example for effects that follow the scroll
     * position.
     */
    public int getVerticalOffset()
    {
        return super.computeVerticalScrollOffset();
    }
}
