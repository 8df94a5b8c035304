/*
 * Menu row that inflates a title, an optional count, an optional help icon and top and bottom
 * divider lines. Selection turns the title white and shows the dividers. setCount and setHelp
 * reveal the count and the help icon, which both start hidden. Tapping the help icon opens a popup
 * anchored below it, which the next touch dismisses.
 */
package nat.geo.svod.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import nat.geo.svod.R;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.widget.controls.TextViewCustom;

public class MenuRow extends RelativeLayout {

    private View topLine;
    private View bottomLine;
    private TextViewCustom titleTextView;
    private TextViewCustom countTextView;
    private TextViewCustom iconHelp;

    public MenuRow(Context context) {
        this(context, null);
    }

    public MenuRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_menu_row, this);
        this.topLine = findViewById(R.id.topLine);
        this.bottomLine = findViewById(R.id.bottomLine);
        this.titleTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        // Starts in the unselected color, matching what setSelected(false) applies.
        this.titleTextView.setTextColor(getResources().getColor(R.color.ngp_menu_text_color));
        this.countTextView = (TextViewCustom) findViewById(R.id.countTextView);
        this.countTextView.setVisibility(View.GONE);
        this.iconHelp = (TextViewCustom) findViewById(R.id.iconHelp);
        this.iconHelp.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            this.titleTextView.setTextColor(getResources().getColor(R.color.ngp_white));
            this.topLine.setVisibility(View.VISIBLE);
            this.bottomLine.setVisibility(View.VISIBLE);
        } else {
            this.titleTextView.setTextColor(getResources().getColor(R.color.ngp_menu_text_color));
            this.topLine.setVisibility(View.GONE);
            this.bottomLine.setVisibility(View.GONE);
        }
    }

    public void setCount(int count) {
        this.countTextView.setVisibility(View.VISIBLE);
        this.countTextView.setTText(String.valueOf(count));
    }

    /**
     * A null or empty color keeps the current color; otherwise Color.parseColor needs a string
     * such as "#FFFFFF". A later setSelected call overwrites this color.
     */
    public void setTitle(String title, String color) {
        this.titleTextView.setTText(title);

        if (!TextUtils.isEmpty(color)) {
            this.titleTextView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Each call replaces the click listener. With empty help text the icon stays visible, but
     * tapping it does nothing.
     */
    public void setHelp(final String helpText) {
        iconHelp.setVisibility(View.VISIBLE);
        iconHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                try {
                    if (!TextUtils.isEmpty(helpText)) {
                        showHelpPopup(helpText);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * An id of 0 leaves any existing icon in place. The icon sits on the start side, so it moves
     * to the other side in right-to-left layouts.
     */
    public void setIcon(int drawable) {
        if (drawable != 0) {
            titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
        }
    }

    public void showHelpPopup(final String text) {
        final LayoutInflater layoutInflater = LayoutInflater.from(AppManager.getContext());
        final View popupView = layoutInflater.inflate(R.layout.widget_menu_help_popup, null);

        // The last argument makes the popup focusable, and outside touches are enabled. The
        // interceptor below dismisses the popup on any touch and consumes it, including touches
        // inside the popup.
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        TextViewCustom helpTextView = (TextViewCustom) popupView.findViewById(R.id.helpTextView);
        helpTextView.setTText(text);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.img9_menu_callout_bg));
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        // Shifts the popup left by half the menu width, then back right by half the icon width.
        popupWindow.showAsDropDown(iconHelp, (int)(-1*getResources().getDimension(R.dimen.ngp_menu_half_width)+(iconHelp.getWidth() / 2)), 0);
    }
}
