/*
 * Settings row with a title and a right-hand area that shows either a text label or the parental
 * control switch. Each setDetails variant decides which of these parts are visible. The switch is
 * loaded from the current profile's PIN setting, and user changes are reported by posting an
 * Event_Parental_Control_Changed on the event bus.
 */
package nat.geo.svod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import nat.geo.svod.R;
import nat.geo.svod.events.Event_Parental_Control_Changed;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.widget.controls.TextViewCustom;

public class SettingsRow extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    private TextViewCustom sectionTextView;
    private TextViewCustom rightLabelTextView;
    private FrameLayout rightContent;
    private Switch parentalControlSwitch;

    public SettingsRow(Context context) {
        this(context, null);
    }

    public SettingsRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.settings_row, this);
        this.sectionTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        this.rightLabelTextView = (TextViewCustom) findViewById(R.id.detailsTextView);
        this.rightContent = (FrameLayout) findViewById(R.id.rightContent);
        this.parentalControlSwitch = (Switch) findViewById(R.id.parentalControlSwitch);
    }

    public void setDetails(String sectionName, String rightLabel) {
        this.sectionTextView.setText(sectionName);
        this.rightLabelTextView.setText(rightLabel);

        // Hides the switch, so a row set up earlier with setDetailsWithSwitch shows only the
        // label.
        this.rightContent.setVisibility(View.VISIBLE);
        this.parentalControlSwitch.setVisibility(View.GONE);
    }

    public void setDetailsWithSwitch(String sectionName) {
        this.sectionTextView.setText(sectionName);

        this.rightContent.setVisibility(View.VISIBLE);
        // setDetails(String, String) sets the label text but leaves this visibility as it is.
        this.rightLabelTextView.setVisibility(View.GONE);
        this.parentalControlSwitch.setVisibility(View.VISIBLE);

        // detach the listener so restoring the saved state posts no change event
        this.parentalControlSwitch.setOnCheckedChangeListener(null);
        this.parentalControlSwitch.setChecked(_Current.getProfile().isPinCodeEnabled);
        this.parentalControlSwitch.setOnCheckedChangeListener(this);
    }

    public void setDetails(String sectionName) {
        this.sectionTextView.setText(sectionName);
        // INVISIBLE keeps the right area's space in the layout, unlike GONE.
        this.rightContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Fires for each user toggle once setDetailsWithSwitch has attached this listener. The
        // programmatic change made there happens while the listener is detached, so it posts
        // nothing.
        BusProvider.getInstance().post(new Event_Parental_Control_Changed(isChecked));
    }
}
