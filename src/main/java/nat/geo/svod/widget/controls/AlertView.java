/*
 * Slides an alert panel with a message and a retry button up into view and back down. It starts
 * pushed down by one cell-height dimension, and show() and hide() animate the vertical translation
 * between that offset and zero over 200 ms. The expanded and clickable state changes only when
 * each animation ends, so isExpanded() stays false during the slide in and true during the slide
 * out.
 */
package nat.geo.svod.widget.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import nat.geo.svod.R;

public class AlertView extends RelativeLayout
{
    /**
     * Length in milliseconds of both the show and hide slide animations.
     */
    private static final int ANIMATION_DURATION = 200;
    
    private ButtonCustom retryButton;
    private TextViewCustom alertMessageTextView;
    
    private boolean isExpanded;
    
    public AlertView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.view_alert, this);
        
        // Children never take focus, so the whole panel acts as one focusable unit.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        
        this.retryButton = (ButtonCustom) findViewById(R.id.retryButton);
        this.alertMessageTextView = (TextViewCustom) findViewById(R.id.alertMessageTextView);
        
        // Starts in the hidden position. This is the same offset that hide() animates back to.
        setTranslationY(getResources().getDimensionPixelSize(R.dimen.ngp_cell_height_m));
    }
    
    public AlertView(Context context)
    {
        this(context, null);
    }
    
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
        
        // The root and the retry button share one listener, so a tap on either runs the same
        // action.
        this.retryButton.setOnClickListener(l);
    }
    
    public void show(String alertMessage)
    {
        this.alertMessageTextView.setTText(alertMessage);
        
        // Each call replaces any earlier animator listener, so only the last show or hide decides
        // the final state.
        animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(this.showAnimationListener);
    }
    
    public void hide()
    {
        animate().translationY(getResources().getDimensionPixelSize(R.dimen.ngp_cell_height_m)).setDuration(ANIMATION_DURATION).setListener(this.hideAnimationListener);
    }
    
    public boolean isExpanded()
    {
        return this.isExpanded;
    }
    
    /**
     * Runs after the slide in. It marks the panel expanded, makes it take touches and raises it
     * above its siblings.
     */
    private AnimatorListenerAdapter showAnimationListener = new AnimatorListenerAdapter()
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            isExpanded = true;
            
            setClickable(true);
            
            bringToFront();
        }
    };
    
    /**
     * Runs after the slide out. It stops the panel taking clicks and marks it collapsed.
     */
    private AnimatorListenerAdapter hideAnimationListener = new AnimatorListenerAdapter()
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            setClickable(false);
            
            isExpanded = false;
        }
    };
}
