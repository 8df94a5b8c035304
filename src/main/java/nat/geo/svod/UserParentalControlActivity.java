/*
 * Lets the user pick a parental rating for the current profile and saves it only after the PIN is
 * verified. setup shows the profile's current rating on a dropdown button, the button opens a
 * popup list built from AppData's ratings, and a tap stores the chosen rating in ratingSet. The
 * save button opens PIN verification, and a confirmed PIN sends an UpdatePGRating request with the
 * profile id, PIN code and rating id. setup runs again when the PIN check closes and on the PIN
 * success and failure bus events, each time clearing ratingSet and reloading the button text from
 * the profile.
 */
package nat.geo.svod;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.svod.events.FICUser.Event_User_PIN_Failed;
import nat.geo.svod.events.FICUser.Event_User_PIN_Success;
import nat.geo.svod.fragment.user.UserPinVerificationFragment;
import nat.geo.svod.interfaces.Listener_User_Pin_Verify;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.ButtonCustom;

public class UserParentalControlActivity extends _SecondaryPlainActivity {
    private ButtonCustom switchRatingBtn;
    private ButtonCustom saveControlEditButton;
    private View controlLevelHolder;
    /**
     * Rating picked in the popup but not yet saved; null means nothing was picked since the last
     * setup, and then onPinOk sends no request.
     */
    private PGRating ratingSet;
    /**
     * Kept so onPause can dismiss a popup that is still open when the activity leaves the
     * foreground.
     */
    private PopupWindow popupWindowPGRatings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(TranslationManager.getTString(R.string.settings_parental_control));
        loadBaseLayout(R.layout.activity_parental_control);

        controlLevelHolder = findViewById(R.id.controlLevelHolder);
        switchRatingBtn = (ButtonCustom) findViewById(R.id.switchRatingBtn);
        saveControlEditButton = (ButtonCustom) findViewById(R.id.saveControlEditButton);
        setup();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (popupWindowPGRatings != null)
            popupWindowPGRatings.dismiss();
    }


    private void setup() {
        // Any pending choice is dropped, so after setup the button shows the profile's stored
        // rating.
        ratingSet = null;
        controlLevelHolder.setVisibility(View.VISIBLE);
        switchRatingBtn.setVisibility(View.VISIBLE);
        setupControlEdit();
        if (_Current.getProfile().getPgRating() != null) {
            switchRatingBtn.setTText(_Current.getProfile().getPgRating().getNameForDropdown());
        } else {
            // Without a current rating the picker is hidden, so nothing can be chosen and a save
            // sends no request.
            switchRatingBtn.setVisibility(View.GONE);
        }
    }

    private void setupControlEdit() {
        ratingSet = null;
        switchRatingBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_black, 0);
        switchRatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, so it picks up the button's current width and
                // the current rating list.
                popupWindowPGRatings = popupPGRatings();
                // Shown just under the button, raised by 10 pixels.
                popupWindowPGRatings.showAsDropDown(v, 0, -10);
            }
        });
        saveControlEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Parental_Control_Rating_Save", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions()
                );
                showPinVerification(pgRatingVerificationListener);
            }
        });
    }

    public PopupWindow popupPGRatings() {
        ArrayList<String> pgRatings = new ArrayList<>();
        // Names are added in the same order as AppData.getPGRatings(), so a list position maps
        // straight to the rating at that index.
        for (PGRating pgRating : AppData.getPGRatings()) {
            pgRatings.add(pgRating.getNameForDropdown());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, pgRatings);
        final PopupWindow popupWindow = new PopupWindow(this);
        final ListView listViewPGRatings = new ListView(this);
        listViewPGRatings.setAdapter(adapter);
        listViewPGRatings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchRatingBtn.setTText(adapter.getItem(position));
                // save selected pgRating
                ratingSet = AppData.getPGRatings().get(position);
                if (popupWindow.isShowing()) popupWindow.dismiss();
            }
        });

        // Focusable so the popup receives the list taps and can be closed by touching outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_white_bottom_corners));
        // Matches the button width so the list lines up beneath it; the width is read when the
        // popup is built.
        popupWindow.setWidth(switchRatingBtn.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewPGRatings);
        return popupWindow;
    }



    // PIN VERIFICATION *****************************************************************************************

    private Listener_User_Pin_Verify pgRatingVerificationListener = new Listener_User_Pin_Verify() {
        @Override
        public void onPinOk() {
            Log.e("BLA", "Pin verification ok");
            // Sends nothing when no rating was picked or there is no current profile; the request
            // carries the profile's stored PIN code.
            if (ratingSet != null && _Current.getProfile() != null) {
                new ProfileServerManager().new UpdatePGRating().startRequest(_Current.getProfile().id, _Current.getProfile().pinCode, ratingSet.id, true);
            }
            // setup runs right after the request is started, so the picked rating is cleared and
            // the button text is reloaded from the profile without waiting for the request.
            setup();
        }

        @Override
        public void onCancel() {
            Log.e("BLA", "Pin verification cancel");
            setup();
        }
    };

    private void showPinVerification(Listener_User_Pin_Verify listener) {
        // Tablets show the PIN check as a dialog; other devices add it full-screen over the
        // activity's content view.
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
        FragmentManager fragmentManager = getSupportFragmentManager();

        UserPinVerificationFragment newFragment = UserPinVerificationFragment.newInstance();
        newFragment.setListener(listener);
        if (isTablet) {
            newFragment.show(fragmentManager, "check_pin_tag");
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // For a little polish, specify a transition animation
            transaction.setCustomAnimations(R.anim.slide_up, 0);
            // To make it fullscreen, use the 'content' root view as the container
            // for the fragment, which is always the root view for the activity
            transaction.add(android.R.id.content, newFragment)
                    .commit();
        }
    }

    // EVENTS EVENTS EVENTS EVENTS EVENTS EVENTS EVENTS EVENTS EVENTS  EVENTS EVENTS EVENTS EVENTS  EVENTS EVENTS EVENTS EVENTS  EVENTS EVENTS EVENTS EVENTS  EVENTS EVENTS EVENTS EVENTS

    @Subscribe
    public void onPINEventSuccess(Event_User_PIN_Success event) {
        // Errors from hiding the progress bar or showing the toast are ignored, so setup always
        // runs afterwards.
        try {
            hideProgressBar();
            showToastError(TranslationManager.getTString(R.string.success));
        } catch (Exception e) {
        }
        setup();
    }

    @Subscribe
    public void onPINEventFailed(Event_User_PIN_Failed event) {
        try {
            hideProgressBar();
            // A failure toast appears only when the event carries a non-empty message.
            if (!TextUtils.isEmpty(event.message))
                showToastError(event.message);
        } catch (Exception e) {
        }
        setup();
    }
}
