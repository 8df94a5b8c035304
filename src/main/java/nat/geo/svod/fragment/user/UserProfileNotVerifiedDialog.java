/*
 * Shows a dialog saying a profile is not verified, with a button that resends the verification
 * email. The profile is looked up by the id argument in the current account, and falls back to
 * _Current.getProfile(). Resend records a tracking event, shows a progress overlay and starts an
 * EmailVerify request with this dialog as its listener. The success and failed callbacks hide the
 * overlay and write a fixed result message. Close and continue both just dismiss. On tablets in
 * portrait the window gets a fixed size in onStart.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Verify;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserProfileNotVerifiedDialog extends DialogFragment implements Listener_User_FIC_Profile_Verify
{

    private ImageView           closeButton;
    private ButtonCustom        resendButton;
    private ButtonCustom        continueButton;
    private TextViewCustom      resultTextView;
    
    private FrameLayout         progressHolder;

    private boolean             isTablet;
    private boolean             isTabletPortrait;

    /**
     * The profile whose id the resend request uses. It is set in onCreate from the argument, or in
     * onCreateView from the current profile.
     */
    private Profile             currentProfile;
    private Context             context;

    /**
     * Bundle key for the profile id read in onCreate.
     */
    private static final String ARG_PROFILE_ID = "profile_id";

    // ------------------------------------------------------------
    // init
    // ------------------------------------------------------------
    public static UserProfileNotVerifiedDialog newInstance()
    {
        // No arguments are set, so onCreate skips the lookup and onCreateView uses the current
        // profile.
        return new UserProfileNotVerifiedDialog();
    }

    public static UserProfileNotVerifiedDialog newInstance(int profileID)
    {
        UserProfileNotVerifiedDialog fragment = new UserProfileNotVerifiedDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PROFILE_ID, profileID);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getInt returns 0 when the key is absent. The lookup runs only when an account exists,
        // and any exception leaves currentProfile null.
        if (getArguments() != null)
        {
            try
            {
                int id = getArguments().getInt(ARG_PROFILE_ID);
                if (_Current.getAccount() != null) currentProfile = _Current.getAccount().getProfileById(id);
            }
            catch (Exception e)
            {

            }
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Taken from the orientation at creation. onStart uses it only together with isTablet.
        isTabletPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar from the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog, but it stays cancelable in other ways, since
        // setCancelable is not called here.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // set custom sizes for the dialog on tablets in portrait
        if (getDialog() == null) return;
        // Phones and landscape tablets keep the default dialog size.
        if (!isTablet || !isTabletPortrait) return;

        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_verify_email_dialog_width), getResources().getDimensionPixelSize(R.dimen.ngp_verify_email_dialog_height));
    }

    // ------------------------------------------------------------
    // view
    // ------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // dismiss is requested when neither source gives a profile, but the view below is still
        // inflated and returned.
        if (currentProfile == null && _Current.getProfile() == null) dismiss();
        if (currentProfile == null) currentProfile = _Current.getProfile();

        View rootView = inflater.inflate(R.layout.fragment_user_not_verified, container, false);

        closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        resendButton = (ButtonCustom) rootView.findViewById(R.id.resendButton);
        continueButton = (ButtonCustom) rootView.findViewById(R.id.continueButton);
        resultTextView = (TextViewCustom) rootView.findViewById(R.id.resultTextView);

        progressHolder = (FrameLayout) rootView.findViewById(R.id.progressBarHolder);
        
        setupFragment();

        return rootView;
    }

    public void setupFragment()
    {
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.SETTINGS.getName(), "Settings_Verification_Link", null, null, null, GoogleCustomDimen.buildCustomDimensions());
                // The overlay is shown before the request, and both listener callbacks hide it.
                // progressHolder is not null-checked, so the layout must contain it.
                progressHolder.setVisibility(View.VISIBLE);
                (new ProfileServerManager()).new EmailVerify(UserProfileNotVerifiedDialog.this).startRequest(currentProfile.id);
            }
        });
    }

    // ------------------------------------------------------------
    // listeners
    // ------------------------------------------------------------
    @Override
    public void listener_user_fic_profile_verify_success()
    {
        // Called by the EmailVerify request when it succeeds. It hides the overlay and shows the
        // success text.
        progressHolder.setVisibility(View.GONE);
        resultTextView.setTText(R.string.user_verify_success);
    }

    @Override
    public void listener_user_fic_profile_verify_failed(String message)
    {
        // The message argument is not shown. A fixed failure string is used instead.
        progressHolder.setVisibility(View.GONE);
        resultTextView.setTText(R.string.user_verify_failed);
    }
}
