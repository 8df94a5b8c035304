/*
 * A dialog fragment that asks the user to complete their profile now, later or not at all, and
 * logs a WELCOME tracking event for each button. onCreate reads the tablet and orientation flags,
 * onCreateDialog removes the title and blocks dismissal by outside touch, onCreateView inflates
 * the layout and wires the buttons through setupFragment, and onStart resizes the window for
 * portrait tablets. "Now" and "later" set _Current's startup incentive flag to true, "refuse" sets
 * it to false, and the close icon leaves it unchanged.
 */
package nat.geo.svod.fragment.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.controls.ButtonCustom;

public class UserCompleteProfileWarningDialog extends DialogFragment {

    private Context context;

    private ImageView closeButton;
    private ButtonCustom completeProfileButton, completeLaterButton, refuseButton;
    private boolean isTablet, isTabletPortrait;

    public static UserCompleteProfileWarningDialog newInstance() {
        return new UserCompleteProfileWarningDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Orientation is read only once, here, so onStart sizes the window from the orientation at
        // creation time rather than checking it again.
        isTabletPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not close it, so the user must press one of the four
        // controls; the back key can still cancel it, since the fragment stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is not shown as a dialog. Only tablets in
        // portrait get the fixed width and height from dimension resources; phones and landscape
        // tablets keep the default window size.
        if (getDialog() != null && isTablet && isTabletPortrait) {
            Window window = getDialog().getWindow();
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_profile_warning_dialog_width), getResources().getDimensionPixelSize(R.dimen.ngp_profile_warning_dialog_height));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile_create_warning, container, false);

        closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        completeProfileButton = (ButtonCustom) rootView.findViewById(R.id.completeProfileButton);
        completeLaterButton = (ButtonCustom) rootView.findViewById(R.id.completeLaterButton);
        refuseButton = (ButtonCustom) rootView.findViewById(R.id.refuseButton);

        // Must run after the four findViewById calls, because setupFragment dereferences the
        // button fields.
        setupFragment();

        return rootView;
    }

    public void setupFragment() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing only dismisses and tracks; unlike the other buttons, it does not write
                // the startup flag.
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.WELCOME.getName(), "Welcome_Complete_Profile_Close", null, null, null, GoogleCustomDimen.buildCustomDimensions());
            }
        });

        completeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the cast. If the activity is null or not a _BaseActivity,
                // the exception is swallowed and the flag stays true, but the event is still
                // tracked and the dialog is still dismissed.
                try {
                    _Current.setCompleteProfileIncentiveOnStartup(true);
                    ((_BaseActivity)getActivity()).openProfileCreateDialog();
                } catch (Exception e) {
                    // activity missing or not a _BaseActivity
                }
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.WELCOME.getName(), "Welcome_Complete_Profile_Now", null, null, null, GoogleCustomDimen.buildCustomDimensions());
                dismiss();
            }
        });

        completeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // "Later" stores the same true flag as "now", but opens no profile dialog.
                _Current.setCompleteProfileIncentiveOnStartup(true);
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.WELCOME.getName(), "Welcome_Complete_Profile_Later", null, null, null, GoogleCustomDimen.buildCustomDimensions());
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Refusing is the only path that stores false.
                _Current.setCompleteProfileIncentiveOnStartup(false);
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.WELCOME.getName(), "Welcome_Complete_Profile_No", null, null, null, GoogleCustomDimen.buildCustomDimensions());
            }
        });
    }
}
