/*
 * Lists the settings rows from SettingsAdapter and routes taps to the info, parental-control,
 * country, terms, privacy and FAQ screens, logging analytics for most of them. A parental-control
 * toggle arrives as Event_Parental_Control_Changed on the Otto bus. Turning it on opens a
 * PIN-create fragment and turning it off opens a PIN-verify fragment. Their listeners start
 * ProfileServerManager requests, whose replies return as Event_User_PIN_Success or
 * Event_User_PIN_Failed. Those handlers refresh the rows and hide the progress bar, and on success
 * they may open UserParentalControlActivity. Event_ResetApp restarts the app at SyncActivity.
 */
package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import nat.geo.svod.adapters.SettingsAdapter;
import nat.geo.svod.events.Event_Parental_Control_Changed;
import nat.geo.svod.events.Event_ResetApp;
import nat.geo.svod.events.FICUser.Event_User_PIN_Failed;
import nat.geo.svod.events.FICUser.Event_User_PIN_Success;
import nat.geo.svod.fragment.user.UserPinCreateFragment;
import nat.geo.svod.fragment.user.UserPinVerificationFragment;
import nat.geo.svod.interfaces.Listener_User_Pin_Create;
import nat.geo.svod.interfaces.Listener_User_Pin_Verify;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;

public class SettingsActivity extends _SecondaryPlainActivity {
    private static final String CREATE_PIN_TAG = "create_pin_tag";

    /**
     * Row indexes for the full list; the click handler shifts tapped positions when the
     * parental-control row is left out.
     */
    private static final int INFORMATION_POSITION = 0;
    private static final int PARENTAL_CONTROL_POSITION = 1;
    private static final int COUNTRY_ITEM_POSITION = 2;
    private static final int TERMS_POSITION = 3;
    private static final int PRIVACY_POSITION = 4;
    private static final int FAQ_POSITION = 5;

    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(TranslationManager.getTString(R.string.settings));

        loadBaseLayout(R.layout.activity_settings);
        ListView listView = (ListView) findViewById(R.id.listView);

        adapter = new SettingsAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no profile or an unverified email, positions from 1 upward are shifted as
                // if the parental-control row were not shown. For example, visible row 1 maps to
                // COUNTRY_ITEM_POSITION (2) and visible row 4 maps to FAQ_POSITION (5).
                if ((_Current.getProfile() == null || !_Current.getProfile().isEmailVerified) && position >= 1) {
                    position++;
                }

                switch (position) {
                    case INFORMATION_POSITION:
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                                "Menu_Settings_Info",
                                "SideMenu", null, null,
                                GoogleCustomDimen.buildCustomDimensions());
                        openInfoActivity();
                        break;
                    case PARENTAL_CONTROL_POSITION:
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                                "Menu_Settings_Parental_Control_Activate",
                                "SideMenu", null, null,
                                GoogleCustomDimen.buildCustomDimensions());
                        // The tap logs an event, but it opens the parental-control screen only
                        // when the profile has PIN protection on.
                        if (_Current.getProfile() != null && _Current.getProfile().isPinCodeEnabled) {
                            Intent intent = new Intent(SettingsActivity.this, UserParentalControlActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case COUNTRY_ITEM_POSITION:
                        // The country row is the only one that logs no analytics event.
                        openRegionsDialog();
                        break;
                    case TERMS_POSITION:
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                                "Menu_Settings_Terms",
                                "SideMenu", null, null,
                                GoogleCustomDimen.buildCustomDimensions());
                        openWebActivity(AppConstants.ContentType.WEBVIEW_TERMS);
                        break;
                    case PRIVACY_POSITION:
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                                "Menu_Settings_Privacy",
                                "SideMenu", null, null,
                                GoogleCustomDimen.buildCustomDimensions());
                        openWebActivity(AppConstants.ContentType.WEBVIEW_PRIVACY);
                        break;
                    case FAQ_POSITION:
                        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                                "Menu_Settings_FAQ",
                                "SideMenu", null, null,
                                GoogleCustomDimen.buildCustomDimensions());
                        openWebActivity(AppConstants.ContentType.WEBVIEW_FAQ);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen returns, so they show the current profile state.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onResetAppEvent(Event_ResetApp event) {
        Intent intent = new Intent(this, SyncActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * After a correct PIN, it sends UpdatePIN with the stored PIN as both the old and new value
     * and false as the last argument; the create path passes true. Cancelling only redraws the
     * rows.
     */
    private Listener_User_Pin_Verify deactivateVerificationListener = new Listener_User_Pin_Verify() {
        @Override
        public void onPinOk() {
            Log.e("BLA", "Pin verification ok");

            if (_Current.getProfile() != null) {
                ProfileServerManager.UpdatePIN loader_update_pin = new ProfileServerManager().new UpdatePIN();
                loader_update_pin.startRequest(_Current.getProfile().id, _Current.getProfile().pinCode, _Current.getProfile().pinCode, false);
            }
        }

        @Override
        public void onCancel() {
            adapter.notifyDataSetChanged();
        }
    };

    @Subscribe
    public void onParentalControlChanged(Event_Parental_Control_Changed event) {
        // Enabling logs the same activate event as a row tap and asks for a new PIN. Disabling
        // first requires the current PIN.
        if (event.isEnabled) {
            GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                    "Menu_Settings_Parental_Control_Activate",
                    "SideMenu", null, null,
                    GoogleCustomDimen.buildCustomDimensions());

            showPinCreate();
        } else {
            showPinVerification(deactivateVerificationListener);
        }
    }

    /**
     * A new PIN is sent with CreatePIN when the profile has no stored pinCode; otherwise UpdatePIN
     * goes from the stored PIN to the new one with true. Without a profile, no request starts.
     */
    private Listener_User_Pin_Create pinCreateListener = new Listener_User_Pin_Create() {
        @Override
        public void onPinOk(String pin) {
            Log.e("BLA", "Pin create ok");

            // Any exception from showing the progress bar is ignored, so the request still starts.
            try {
                showProgressBar();
            }catch(Exception e){}
            if (_Current.getProfile() != null) {
                if (TextUtils.isEmpty(_Current.getProfile().pinCode)) {
                    ProfileServerManager.CreatePIN loader_create_pin = new ProfileServerManager().new CreatePIN();
                    loader_create_pin.startRequest(_Current.getProfile().id, pin);
                } else {
                    ProfileServerManager.UpdatePIN loader_update_pin = new ProfileServerManager().new UpdatePIN();
                    loader_update_pin.startRequest(_Current.getProfile().id, _Current.getProfile().pinCode, pin, true);
                }
            }
        }

        @Override
        public void onCancel() {
            Log.e("BLA", "Pin create cancel");

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Uses R.bool.isTablet to choose the presentation. Tablets get a dialog tagged create_pin_tag,
     * and phones get the fragment added over android.R.id.content with a slide-up animation. That
     * transaction is not put on the back stack.
     */
    private void showPinCreate() {
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);

        FragmentManager fragmentManager = getSupportFragmentManager();
        UserPinCreateFragment newFragment = UserPinCreateFragment.newInstance();
        newFragment.setListener(pinCreateListener);

        if (isTablet) {
            newFragment.show(fragmentManager, CREATE_PIN_TAG);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_up, 0);
            transaction.add(android.R.id.content, newFragment).commit();
        }
    }

    /**
     * Same presentation as showPinCreate, with the dialog tagged check_pin_tag and the caller's
     * listener attached.
     */
    private void showPinVerification(Listener_User_Pin_Verify listener) {
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);

        FragmentManager fragmentManager = getSupportFragmentManager();
        UserPinVerificationFragment newFragment = UserPinVerificationFragment.newInstance();
        newFragment.setListener(listener);

        if (isTablet) {
            newFragment.show(fragmentManager, "check_pin_tag");
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_up, 0);
            transaction.add(android.R.id.content, newFragment).commit();
        }
    }

    @Subscribe
    public void onPINEventSuccess(Event_User_PIN_Success event) {
        adapter.notifyDataSetChanged();

        showToastError(TranslationManager.getTString(R.string.success));
        try{
            hideProgressBar();
            if(_Current.getProfile()!=null && _Current.getProfile().isPinCodeEnabled) {
                Intent i = new Intent(this, UserParentalControlActivity.class);
                startActivity(i);
            }
        }catch(Exception e){

        }
    }

    @Subscribe
    public void onPINEventFailed(Event_User_PIN_Failed event) {
        // Shows the server message only when it is not empty, then hides the progress bar.
        adapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(event.message))
            showToastError(event.message);

        try{
            hideProgressBar();
        }catch(Exception e){

        }
    }
}
