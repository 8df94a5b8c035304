/*
 * Base screen that other screens of the app extend. onCreate inflates a shared shell layout; a
 * subclass then fills its placeholder through loadBaseLayout, and the shell's progress overlay is
 * shown and hidden through this class. Between onStart and onStop it keeps an event-bus listener
 * registered, along with the activity itself. It sends activity results to the login dialog's
 * billing helper, the Facebook callback manager and the profile dialog's Google client. The open*
 * methods show the user dialogs, as floating dialogs on tablets and as slide-up fragments over the
 * whole content area on phones, and start the detail, video and web screens.
 */
package nat.geo.svod;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.svod.events.Event_Update_Subscription_Bar;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Success;
import nat.geo.svod.fragment.RegionsDialogFragment;
import nat.geo.svod.fragment.WebDialogFragment;
import nat.geo.svod.fragment.user.UserCompleteProfileWarningDialog;
import nat.geo.svod.fragment.user.UserLoginTypeSelectionDialog;
import nat.geo.svod.fragment.user.UserProfileCreateDialog;
import nat.geo.svod.fragment.user.UserProfileNotVerifiedDialog;
import nat.geo.svod.model.Clip;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.home.Promo;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.TranslationManager;

/**
 * Subclasses inherit the dialog tags below, so each dialog kind is found and replaced by its tag
 * no matter which screen opened it.
 */
public class _BaseActivity extends ActionBarActivity {
    private static final String LOGIN_DIALOG_TAG = "login_dialog_tag";
    private static final String USER_PROFILE_WARNING_DIALOG_TAG = "user_profile_warning_dialog_tag";
    private static final String USER_PROFILE_CREATE_DIALOG_TAG = "user_profile_create_dialog_tag";
    private static final String USER_PROFILE_LOGIN_DIALOG_TAG = "user_profile_login_dialog_tag";
    private static final String USER_PROFILE_VERIFY_DIALOG_TAG = "user_profile_verify_dialog_tag";
    protected static final String USER_PROFILE_VERIFY_PIN_TAG = "user_profile_verify_pin_tag";
    private static final String COUNTRIES_DIALOG_TAG = "countries_dialog";


    /**
     * Anonymous subscriber made in registerBus; onStop unregisters whatever object this holds, so
     * a subclass that overrides registerBus should store its own listener here.
     */
    protected Object busEventListener;
    /**
     * Overlay from the base layout; stays null until onCreate has run, which is why the show and
     * hide methods check for null.
     */
    private FrameLayout progressHolder;

    /**
     * Read from a resource flag, so its value follows the resource qualifiers of the device. It
     * decides between portrait lock and free rotation, and between dialog and full-screen
     * fragment.
     */
    protected boolean isTablet;
    private static final String WEB_DIALOG_TAG = "web_dialog";
    private static final String SHOW_DIALOG_TAG = "show_dialog_tag";

    /** Override lifecycle methods */
    @Override protected void onCreate(Bundle savedInstanceState) {
        Log.e("_BaseActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Must come before the lookup of the progress holder and before any loadBaseLayout call,
        // since both search this layout.
        setContentView(R.layout.activity_base);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Needs isTablet to be set first, so these two steps must stay in this order.
        setDeviceOrientation();

        progressHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
    }

    @Override protected void onStart() {
        super.onStart();

        // Registration happens here and is undone in onStop, keeping the bus listeners in a
        // start/stop pair. A new listener object is created on every start.
        registerBus();
        // Registering the activity itself lets a subclass's own @Subscribe methods receive events,
        // besides those on the anonymous listener.
        BusProvider.getInstance().register(this);
    }

    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onStop() {
        super.onStop();

        // Hides the overlay so that it is not still visible when the user returns to this screen.
        hideProgressBar();

        if (busEventListener != null) {
            BusProvider.getInstance().unregister(busEventListener);
        }
        BusProvider.getInstance().unregister(this);

    }

    /**
     * The billing code 10002 goes to super only when the login dialog's helper does not consume
     * it. If the dialog or its helper is absent, the method returns at once, without super and
     * without reaching the Google check at the end.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("_BaseActivity", "onActivityResult");

        // In-app billing result, handled by the login dialog's billing helper
        if (requestCode == 10002) {
            // Each early return here also skips the sign-in resolution check further down.
            if (getSupportFragmentManager() == null) return;
            Fragment frag = getSupportFragmentManager().findFragmentByTag(USER_PROFILE_LOGIN_DIALOG_TAG);

            // The cast assumes that a fragment under the login tag is always a
            // UserLoginTypeSelectionDialog, and the open* methods only ever add that type under
            // this tag.
            if (frag == null || ((UserLoginTypeSelectionDialog) frag).getIABHelper() == null) return;

            if (!((UserLoginTypeSelectionDialog) frag).getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            // Every other request code, including UserProfileCreateDialog.REQUEST_CODE, reaches both
            // super and the Facebook callback manager before the check below.
            super.onActivityResult(requestCode, resultCode, data);
            // Runs for every request code other than 10002, so the Facebook manager sees results
            // that belong to other flows as well.
            AppManager.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
        }


        // Google sign-in resolution result: reconnect the profile dialog's client
        if (requestCode == UserProfileCreateDialog.REQUEST_CODE) {
            if (getSupportFragmentManager() == null) return;
            Fragment frag = getSupportFragmentManager().findFragmentByTag(USER_PROFILE_CREATE_DIALOG_TAG);

            if (frag == null || ((UserProfileCreateDialog) frag).getGoogleApiClient() == null) return;

            // A cancelled or failed resolution leaves the client disconnected; the dialog is not
            // told about it.
            if (resultCode == Activity.RESULT_OK) {
                ((UserProfileCreateDialog) frag).getGoogleApiClient().connect();
            }
        }

    }

    /** Setup Methods */
    protected void setDeviceOrientation() {
        Log.e("_BaseActivity", "setDeviceOrientation");
        // Tablets keep whatever orientation the manifest or system allows.
        if (!isTablet) {
            // phones are locked to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void registerBus() {
        // The anonymous object holds a reference to this activity, so it must be unregistered in
        // onStop; otherwise the bus keeps the activity alive.
        busEventListener = new Object() {
            @Subscribe public void onGenericProfileActionSuccess(Event_User_FIC_Profile_Generic_Action_Success event) {
                // Both outcomes use the same short toast helper. The event's showMessage flag lets
                // the sender suppress the toast, for example for silent background actions.
                if (event.showMessage) showToastError(TranslationManager.getTString(R.string.success));
            }

            @Subscribe public void onGenericProfileActionFailed(Event_User_FIC_Profile_Generic_Action_Failed event) {
                if (event.showMessage) showToastError(TranslationManager.getTString(R.string.failed));
            }

            // Otto reads only the registered class's own methods, so the drawer's bar is updated from here
            @Subscribe public void onUpdateSubscriptionBar(Event_Update_Subscription_Bar event) {
                // Only drawer-based screens react to this event; for any other subclass it is
                // ignored.
                if (_BaseActivity.this instanceof _DrawerActivity) ((_DrawerActivity) _BaseActivity.this).updateSubscriptionBar(event);
            }

        };
        BusProvider.getInstance().register(busEventListener);
    }

    /**
     * Call only after onCreate and only once. Inflating replaces the ViewStub in the hierarchy, so
     * a second call finds no stub and gets null.
     */
    public void loadBaseLayout(int layoutToInflate) {
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutToInflate);
        stub.inflate();
    }

    /** Shows the verify or complete-profile dialog once, when user functionalities are enabled */
    public void showStartupProfileDialog() {
        Log.e("_Base", "_Base showStartupProfileDialog");
        // The verify prompt takes priority: a profile with an unverified email gets the verify
        // dialog. The complete-profile warning appears only for an account without a profile, and
        // only when _Current allows it at startup. The shared hasDisplayedProfileDialog flag stops
        // either dialog from appearing again after one has been shown.
        if (AppData.getSettings().userFunctionalities) {
            if (_Current.getProfile() != null && !_Current.getProfile().isEmailVerified && !_Current.hasDisplayedProfileDialog) {
                openProfileVerifyDialog();
                _Current.hasDisplayedProfileDialog = true;
            } else if (_Current.getAccount() != null && _Current.getProfile() == null && !_Current.hasDisplayedProfileDialog && _Current.showCompleteProfileIncentiveOnStartup()) {
                openProfileWarningDialog();
                _Current.hasDisplayedProfileDialog = true;
            }
        }
    }

    /** Shows the given message in a short toast */
    public void showToastError(String message) {
        // The application context is used, so the toast does not depend on this activity still
        // being alive.
        Toast.makeText(AppManager.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressBar() {
        if (progressHolder != null) progressHolder.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (progressHolder != null) progressHolder.setVisibility(View.GONE);
    }

    public void redirectToMain() {
        // Default: bring MainActivity to the top of the stack and close this task's activities.
        redirectToMain(Intent.FLAG_ACTIVITY_CLEAR_TOP, true);
    }

    public void redirectToMain(int flags, boolean killActivity) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(flags);
        startActivity(intent);
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so the user cannot go back to them.
        if (killActivity) ActivityCompat.finishAffinity(this);
    }

    public void openProfileCreateOrVerifyDialog() {
        // A verified profile falls through both branches and nothing opens.
        if (_Current.getProfile() != null && !_Current.getProfile().isEmailVerified) {
            openProfileVerifyDialog();
        } else if (_Current.getProfile() == null) {
            openProfileCreateDialog();
        }
    }

    public void openProfileCreateDialog() {
        Log.e("DEBUG", "_BaseActivity CreateProfileDialogLoad");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragment pattern shared by all the dialog methods below. If a fragment with the tag
        // exists, the removal is committed on this transaction. That makes transaction.isEmpty()
        // false, so on phones the new fragment is not added, and a second call just closes the
        // open one. On tablets show() uses its own transaction, so the old dialog is removed and
        // the new one is shown.
        UserProfileCreateDialog newFragment = (UserProfileCreateDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_CREATE_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        // Without an id the dialog creates a profile; openProfileEditDialog passes a profile id to
        // edit an existing one.
        newFragment = UserProfileCreateDialog.newInstance();

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog
            newFragment.show(fragmentManager, USER_PROFILE_CREATE_DIALOG_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                // Added over android.R.id.content, so on phones the fragment covers the whole
                // screen, not just the stub area.
                transaction.add(android.R.id.content, newFragment, USER_PROFILE_CREATE_DIALOG_TAG).commit();
            }
        }
    }

    /**
     * Same as openProfileCreateDialog except that the dialog is given the profile to edit; it
     * shares the create tag, so the two replace each other.
     */
    public void openProfileEditDialog(int profileId) {
        Log.e("DEBUG", "_BaseActivity openProfileEditDialog");

        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserProfileCreateDialog newFragment = (UserProfileCreateDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_CREATE_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        newFragment = UserProfileCreateDialog.newInstance(profileId);

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog
            newFragment.show(fragmentManager, USER_PROFILE_CREATE_DIALOG_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, USER_PROFILE_CREATE_DIALOG_TAG).commit();
            }
        }
    }

    public void openLoginDialog() {
        Log.e("DEBUG", "_BaseActivity CreateProfileDialogLoad");
        // With no login model in the settings, login is reported as unavailable and no dialog is
        // created.
        if (AppData.getSettings().model == null) {
            Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.login_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            UserLoginTypeSelectionDialog newFragment = (UserLoginTypeSelectionDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_LOGIN_DIALOG_TAG);
            if (newFragment != null) transaction.remove(newFragment).commit();

            newFragment = UserLoginTypeSelectionDialog.newInstance();

            // Unlike the other dialogs, a phone in landscape also gets the floating dialog form;
            // only portrait phones get the full-screen fragment.
            if (!isTablet && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (transaction.isEmpty()) {
                    transaction.setCustomAnimations(R.anim.slide_up, 0);
                    transaction.add(android.R.id.content, newFragment, USER_PROFILE_LOGIN_DIALOG_TAG).commit();
                }
            } else {
                // The device is using a large layout, so show the fragment as a dialog
                newFragment.show(fragmentManager, USER_PROFILE_LOGIN_DIALOG_TAG);
            }
        }
    }

    /**
     * Used by showStartupProfileDialog for accounts that have no profile; follows the same
     * remove-then-add pattern.
     */
    public void openProfileWarningDialog() {
        Log.e("DEBUG", "_BaseActivity openProfileWarningDialog");

        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserCompleteProfileWarningDialog newFragment = (UserCompleteProfileWarningDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_WARNING_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        newFragment = UserCompleteProfileWarningDialog.newInstance();

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog
            newFragment.show(fragmentManager, USER_PROFILE_WARNING_DIALOG_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, USER_PROFILE_WARNING_DIALOG_TAG).commit();
            }
        }
    }

    /**
     * Opens the verify prompt for the current profile; the overload below passes an explicit
     * profile id to the dialog.
     */
    public void openProfileVerifyDialog() {
        Log.e("DEBUG", "_BaseActivity openProfileVerifyDialog");
        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserProfileNotVerifiedDialog newFragment = (UserProfileNotVerifiedDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_VERIFY_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        newFragment = UserProfileNotVerifiedDialog.newInstance();

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog
            newFragment.show(fragmentManager, USER_PROFILE_VERIFY_DIALOG_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, USER_PROFILE_VERIFY_DIALOG_TAG).commit();
            }
        }

    }

    /**
     * Shares the verify tag with the no-argument version, so opening one replaces or closes the
     * other.
     */
    public void openProfileVerifyDialog(int profileId) {
        Log.e("DEBUG", "_BaseActivity openProfileVerifyDialog " + profileId);

        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserProfileNotVerifiedDialog newFragment = (UserProfileNotVerifiedDialog) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_VERIFY_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        newFragment = UserProfileNotVerifiedDialog.newInstance(profileId);

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog
            newFragment.show(fragmentManager, USER_PROFILE_VERIFY_DIALOG_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, USER_PROFILE_VERIFY_DIALOG_TAG).commit();
            }
        }

    }

    public void openShowDetailsActivity(Show show) {
        // The Show, Episode and id forms all end up starting ShowDetailsActivity with the show id
        // under the "showId" extra.
        openShowDetailsActivity(show.id);
    }

    public void openShowDetailsActivity(int showId) {

        Intent i = new Intent(this, ShowDetailsActivity.class);
        i.putExtra("showId", showId);
        startActivity(i);
    }

    public void openPromoDialog(Promo promo) {
        // A promo whose objectId is -2 opens the login dialog; any other value is used as a show
        // id.
        if (promo.objectId != -2) {
            openShowDetailsActivity(promo.objectId);
        } else {
            openLoginDialog();
        }
    }

    public void openShowDetailsActivity(Episode episode) {
        // An episode opens its parent show's details, not the episode itself.
        openShowDetailsActivity(episode.showId);
    }

    public void openVideoEpisodeActivity(Episode episode) {
        // A user with no account may play only episodes that are free; otherwise the login dialog
        // opens. Example: no account and a paid episode opens login; with an account, every
        // episode starts the player.
        if (_Current.getAccount() == null && !episode.isAvailableFree()) {
            openLoginDialog();
        } else {
            Intent intent = new Intent(this, VideoEpisodeActivity.class);
            intent.putExtra("episodeId", episode.id);
            startActivity(intent);
        }
    }

    /**
     * The id form skips the account and free-episode check, so callers must apply it themselves.
     */
    public void openVideoEpisodeActivity(int episodeId) {
        Intent intent = new Intent(this, VideoEpisodeActivity.class);
        intent.putExtra("episodeId", episodeId);
        startActivity(intent);
    }

    public void openVideoClipActivity(Clip clip) {
        openVideoClipActivity(clip.id);
    }

    /**
     * Clip ids are strings, unlike the integer ids used for shows and episodes.
     */
    public void openVideoClipActivity(String clipId) {
        Intent intent = new Intent(this, VideoClipActivity.class);
        intent.putExtra("clipId", clipId);
        startActivity(intent);
    }

    public void openPrivacyDialog() {
        // Unlike the profile dialogs, this one is always a floating dialog, on phones and tablets
        // alike.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        WebDialogFragment dialogFragment = (WebDialogFragment) getSupportFragmentManager().findFragmentByTag(WEB_DIALOG_TAG);
        // Remove a previously shown dialog
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
            ft.commit();
        }

        // Uses the same privacy URL as the WEBVIEW_PRIVACY case of openWebActivity, but under the
        // menu title and inside a dialog, not a separate activity.
        String url = AppData.getWebviews().privacyPolicy;
        String title = TranslationManager.getTString(R.string.menu_privacy);

        dialogFragment = WebDialogFragment.newInstance(url, title);
        dialogFragment.show(getSupportFragmentManager(), WEB_DIALOG_TAG);

    }

    public void openWebActivity(AppConstants.ContentType type) {
        // A content type with no case below leaves url and title at these initial values, and
        // WebViewActivity is still started.
        String url = "";
        String title = "";

        switch (type) {
            case WEBVIEW_TERMS:
                url = AppData.getWebviews().termsAndConditions;
                title = TranslationManager.getTString(R.string.settings_terms);
                break;

            case WEBVIEW_PRIVACY:
                url = AppData.getWebviews().privacyPolicy;
                title = TranslationManager.getTString(R.string.settings_privacy);
                break;

            case WEBVIEW_FAQ:
                url = AppData.getWebviews().faq;
                title = TranslationManager.getTString(R.string.settings_faq);
                break;

            case WEBVIEW_INFO:
                url = AppData.getWebviews().support;
                title = TranslationManager.getTString(R.string.settings_info);
                break;
        }


        // The URL and title reach WebViewActivity only through the "webTitle" and "webURL" extras,
        // so the two classes must agree on these keys.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webTitle", title);
        intent.putExtra("webURL", url);
        startActivity(intent);
    }

    public void openInfoActivity() {
        Intent intent = new Intent(this, SettingsInfoActivity.class);
        startActivity(intent);
    }

    public void openRegionsDialog() {

        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The looked-up fragment is used only for removal; a new RegionsDialogFragment is always
        // built below.
        RegionsDialogFragment newFragment = (RegionsDialogFragment) getSupportFragmentManager().findFragmentByTag(COUNTRIES_DIALOG_TAG);
        if (newFragment != null) transaction.remove(newFragment).commit();

        RegionsDialogFragment regionsDialogFragment = new RegionsDialogFragment();

        if (isTablet) {
            // The device is using a large layout, so show the fragment as a dialog

            regionsDialogFragment.show(fragmentManager, COUNTRIES_DIALOG_TAG);
        } else {
            // As with the profile dialogs, a phone that already shows the regions fragment only
            // removes it here, because the removal leaves the transaction non-empty.
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, regionsDialogFragment, COUNTRIES_DIALOG_TAG).commit();
            }
        }

    }
}
