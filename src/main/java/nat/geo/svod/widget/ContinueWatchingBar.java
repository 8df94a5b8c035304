/*
 * Horizontal progress bar made of two views whose widths come from LinearLayout weights.
 * setContinueWatchingProgress splits 100 weight units between the watched and unwatched parts, and
 * setContinueWatchingStyle picks the nine-patch background for each part.
 */
package nat.geo.svod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import nat.geo.svod.R;

public class ContinueWatchingBar extends LinearLayout {

    private View watchedPercentageView;
    private View unwatchedPercentageView;

    public ContinueWatchingBar(Context context) {
        this(context, null);
    }

    public ContinueWatchingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_continue_watching_bar, this);
        this.watchedPercentageView = findViewById(R.id.watchedPercentageView);
        this.unwatchedPercentageView = findViewById(R.id.unwatchedPercentageView);
    }

    /**
     * The two styles differ only in the watched part's background; the unwatched part uses the
     * same background in both.
     */
    public void setContinueWatchingStyle(boolean isCategory) {
        if(isCategory){
            unwatchedPercentageView.setBackground(getResources().getDrawable(R.drawable.img9_progress_continue_watching_bg));
            watchedPercentageView.setBackground(getResources().getDrawable(R.drawable.img9_progress_continue_watching_show_details_primary));
        }else{
            unwatchedPercentageView.setBackground(getResources().getDrawable(R.drawable.img9_progress_continue_watching_bg));
            watchedPercentageView.setBackground(getResources().getDrawable(R.drawable.img9_progress_continue_watching_primary));
        }
    }

     /**
      * Expects a value from 0 to 100, since the two weights are meant to add up to 100. Example:
      * 30 gives the watched part 30 units and the unwatched part 70, so the bar is 30% filled.
      * Setting the params again triggers a new layout pass.
      */
     public void setContinueWatchingProgress(int watchedPercentage) {

         LinearLayout.LayoutParams lpWatched = (LinearLayout.LayoutParams) watchedPercentageView.getLayoutParams();
         lpWatched.weight = watchedPercentage;
         watchedPercentageView.setLayoutParams(lpWatched);

         LinearLayout.LayoutParams lpUnwatched = (LinearLayout.LayoutParams) unwatchedPercentageView.getLayoutParams();
         lpUnwatched.weight = 100 - watchedPercentage;
         unwatchedPercentageView.setLayoutParams(lpUnwatched);
    }
}
