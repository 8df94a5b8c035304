/*
 * Hosts a full-screen video player. onCreate inflates a base layout, puts a layout chosen by the
 * subclass into a ViewStub, and wires a Player view whose callbacks return to this class. Playback
 * starts only after checkAccess weighs the account, the profile PIN and the app settings: it
 * either shows a warning dialog, opens the PIN fragment, or calls setDetailsAndPlay, which
 * subclasses override. Lifecycle callbacks pass the activity state to the ad context and pause or
 * tear down the player. Toolbar fades and system UI flags follow the player state, so ads and
 * finished videos keep the controls hidden.
 */
package nat.geo.svod;

import VideoPlayer.interfaces.VideoPlayerInterface;
import VideoPlayer.model.VideoPlayerConstants;
import VideoPlayer.model.VideoPlayerState;
import VideoPlayer.widget.Player;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.akamai.android.analytics.AnalyticsPlugin;

import java.util.ArrayList;

import nat.geo.svod.fragment.user.UserPinVerificationFragment;
import nat.geo.svod.interfaces.Listener_User_Pin_Verify;
import nat.geo.svod.model.Genre;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RefreshProgressBar;
import nat.geo.svod.widget.controls.TextViewCustom;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * The player view reports back through VideoPlayerInterface (load results, ads, completion,
 * control visibility). The PIN fragment reports through Listener_User_Pin_Verify (onPinOk,
 * onCancel).
 */
public class VideoPlayerBaseActivity extends _BaseActivity implements VideoPlayerInterface, Listener_User_Pin_Verify {

    /**
     * onSaveInstanceState writes the player state parcel under this key and onCreate reads it
     * back, so both must use the same key.
     */
    private static final String SAVED_INSTANCE_STATE_KEY = "state_Key";
    /**
     * Fade length in milliseconds for both toolbar animations. In hideToolbar, the system bars
     * change only after this much time has passed.
     */
    private static final long ANIMATION_DURATION = 1000;

    /**
     * Stays null until setupAdContext runs. Until then every lifecycle method skips passing its
     * state to the ad context.
     */
    protected IAdContext fwContext;
    protected IConstants fwConstants;
    protected String adTagUrl;

    /**
     * Set by loadLayout, which a subclass must call before this onCreate runs. Left at 0, the
     * ViewStub gets no valid layout resource and inflate throws.
     */
    private int layoutToLoad;

    protected RefreshProgressBar progressBar;
    protected Player videoView;
    /**
     * Cached by setInitialSizeForVideoView the first time both values are non-zero, with ratio =
     * width / height. For example, 1920 by 1080 gives about 1.778.
     */
    public int videoViewContainerWidth, videoViewContainerHeight;
    public float videoViewContainerRatio;

    private Toolbar toolbar;
    private TextViewCustom toolbarTitle;
    private View toolbarBackground;
    private View decorView;
    private MenuItem captionsItem;

    protected VideoPlayerState videoPlayerState;
    protected AnalyticsPlugin akaPlugin;

    /**
     * checkAccess clears this at its start. finishActivity reports the continue-watching position
     * only while it is true.
     */
    protected boolean hasGivenAccess = false;
    /**
     * Set by the videoCompleted callback and cleared by setDetailsAndPlay, goForward and
     * goBackward. onAdFinished leaves the activity when this is true and every ad has completed.
     */
    protected boolean videoCompleted = false;

    public void loadLayout(int layoutToInflate) {
        layoutToLoad = layoutToInflate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout must be in place first, because it holds the layout_stub that
        // loadVideoLayout fills and the toolbar views looked up below.
        super.loadBaseLayout(R.layout.activity_video_base);
        loadVideoLayout(layoutToLoad);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        toolbarBackground = findViewById(R.id.toolbarBackground);

        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar sits below the status bar. On phones the right margin equals the navigation
        // bar width (the x of the returned size), so the toolbar clears a side navigation bar,
        // while tablets get no right margin. For example, a 72 px status bar and a 126 px wide
        // navigation bar on a phone give margins (0, 72, 126, 0).
        int topMargin = AppMethods.getStatusBarHeight();
        int navigationBarWidth = AppMethods.getNavigationBarSize(getApplicationContext()).x;

        toolbarParams.setMargins(0, topMargin, (isTablet ? 0 : navigationBarWidth), 0);

        toolbar.setLayoutParams(toolbarParams);
        // The same params are applied to the background, so it covers exactly the toolbar's area.
        toolbarBackground.setLayoutParams(toolbarParams);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_arrow));
        // The bar's own title stays empty. Text is shown through toolbarTitle instead.
        getSupportActionBar().setTitle("");

        Log.e("DEBUG", "_VideoPlayerBaseActivity onCreate");

        videoView = (Player) findViewById(R.id.videoDialogView);
        videoView.setPlayerListener(this);

        progressBar = (RefreshProgressBar) findViewById(R.id.refreshBar);

        // After recreation, the parcel written by onSaveInstanceState is restored. A first launch
        // starts a new PLAYLIST state. Either way the state is then handed to the player.
        if (savedInstanceState != null) {
            videoPlayerState = savedInstanceState.getParcelable(SAVED_INSTANCE_STATE_KEY);
        } else {
            videoPlayerState = new VideoPlayerState(VideoPlayerConstants.PlayerType.PLAYLIST);
        }

        videoView.restorePlayerState(videoPlayerState);
        videoView.setPlayerListener(this);

        // Both views start fully transparent. showToolbar fades them in, or onResume sets them to
        // 1 when playback has already advanced.
        toolbar.setAlpha(0);
        toolbarBackground.setAlpha(0);

        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The FULLSCREEN flag clears when the system bars reappear, for example after a
                // tap. AD_PLAYING and COMPLETE, the states for which onResume calls resumeAd, keep the
                // toolbar and controls hidden.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    if(videoView != null) {

                        if(videoView.getPlayerState().state == VideoPlayerState.AD_PLAYING || videoView.getPlayerState().state == VideoPlayerState.COMPLETE) {
                            hideToolbar();
                            videoView.showPlayerControls(false);
                            return;
                        }

                        showToolbar();
                        videoView.showPlayerControls(true);
                    }
                }
            }
        });

        // Runs last, after videoView is assigned, so the navigation flags depend on the player
        // state restored above.
        hideSystemBars();
    }

    @Override
    protected void setDeviceOrientation() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no state, nothing is stored, and the next onCreate starts a fresh PLAYLIST state.
        if(videoPlayerState != null) {
            outState.putParcelable(SAVED_INSTANCE_STATE_KEY, videoPlayerState);
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onBackPressed");
        // Back always goes through finishActivity, which saves the position and destroys the
        // player before finish().
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is reported as consumed so the default handling does not also run. Every other key
        // gets super's result.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    @Override
    public void onPause() {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onPause");
        super.onPause();

        // Forwards the pause to the ad context so ad playback follows the activity.
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());
        }

        if (videoView != null && videoView.getPlayerState() != null) {
            // playPause is only called while PLAYING, so pausing the activity never toggles the
            // player out of another state.
            if (videoView.getPlayerState().state == VideoPlayerState.PLAYING) {
                videoView.playPause();
            }

            // Leaves the controls visible when the player is idle or paused, so they are on screen
            // when the user returns.
            if(videoView.getPlayerState().state == VideoPlayerState.INACTIVE || videoView.getPlayerState().state == VideoPlayerState.PAUSED) {
                videoView.showPlayerControls(true);
            }

            // Called whenever the state exists, whatever the state value is.
            videoView.notifyAkamaiAnalyticsPause();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_player_base, menu);
        captionsItem = menu.findItem(R.id.action_captions);
        // Kept hidden until startPlaying finds subtitles. The icon is blue when subtitles are
        // enabled; otherwise the icon from the menu resource stays.
        captionsItem.setVisible(false);

        if(AppManager.subtitlesAreEnabled()) {
            captionsItem.setIcon(getResources().getDrawable(R.drawable.ic_comment_blue));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false in the home and captions branches even though both act on the item. Only
        // other items return super's result.
        boolean handled = false;

        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.action_captions && videoView != null && captionsItem != null) {

            // Toggles based on the current setting, and the icon follows: blue for on, gray for
            // off.
            if(AppManager.subtitlesAreEnabled()) {
                videoView.toggleCaptions(false);
                captionsItem.setIcon(getResources().getDrawable(R.drawable.ic_comment_gray));
            } else {
                videoView.toggleCaptions(true);
                captionsItem.setIcon(getResources().getDrawable(R.drawable.ic_comment_blue));
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onStop() {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onStop");
        super.onStop();
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());
        }

        // On return to a video that has moved past position 0 while the toolbar is fully
        // transparent, the controls and toolbar are shown at once, with no fade. At position 0 the
        // toolbar stays hidden.
        if(toolbar.getAlpha() == 0 && videoView.getPlayerState().position != 0) {
            showControls();
            toolbar.setAlpha(1);
            toolbarBackground.setAlpha(1);
        }

        // These are the same two states for which the system UI listener keeps the controls
        // hidden.
        if(videoView != null && (videoView.getPlayerState().state == VideoPlayerState.AD_PLAYING || videoView.getPlayerState().state == VideoPlayerState.COMPLETE)) {
            videoView.resumeAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("DEBUG", "_VideoPlayerBaseActivity onDestroy");
        super.onDestroy();

        // Stopping comes before the analytics notice and destroyPlayer. Setting videoView to null
        // makes later callbacks skip their null-checked work. If finishActivity already ran,
        // videoView is null and both blocks are skipped.
        if (videoView != null) {
            videoView.stopPlaying();
        }

        if(videoView != null) {
            videoView.notifyAkamaiAnalyticsDestroy();
            videoView.destroyPlayer();
            videoView = null;
        }

        // This static call is made on every destroy, whether or not setupAkaPlugin created a
        // plugin.
        AnalyticsPlugin.handleApplicationClose();
    }

    protected void finishActivity() {
        Log.e("DEBUG", "_VideoPlayerBaseActivity finishActivity");

        // The position must be read here, before destroyPlayer and before videoView is set to
        // null.
        if (videoView != null && videoView.getPlayerState() != null && hasGivenAccess) {
            handleContinueWatching(videoView.getPlayerState().position);
        }

        if (videoView != null) {
            videoView.notifyAkamaiAnalyticsDestroy();
            videoView.destroyPlayer();
            videoView = null;
        }

        finish();
    }

    /**
     * An empty hook that receives the last playback position from finishActivity.
     */
    public void handleContinueWatching(int position) { }

    public void setTitleForToolbar(String title) {
        // Looks the view up again if it has not been found yet, so this works even if called
        // before onCreate assigned it.
        if(toolbarTitle == null) {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }

        toolbarTitle.setTText(title);
    }

    public void hideTitleForToolbar() {
        if(toolbarTitle == null) {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }

        toolbarTitle.setVisibility(View.GONE);
    }

    /**
     * A ViewStub can inflate only once and then leaves the hierarchy, so calling this again after
     * onCreate finds no stub.
     */
    public void loadVideoLayout(int layoutToInflate) {
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutToInflate);
        stub.inflate();
    }

    /**
     * The no-argument form is what Retry in showFailedAlert calls. It does nothing here.
     */
    protected void checkAccess() { }

    /**
     * Checks run in this order: paid content without an account; then PIN-protected profiles; then
     * mandatory parental control; then age verification. For example, free content, no account,
     * mandatory control off and an episode with fullEpisodeAgeVerification on ends in
     * showYesNoAlert. That path reads pgRating.name, so pgRating must not be null there.
     */
    protected void checkAccess(boolean isEpisode, boolean freeContent, PGRating pgRating) {

        if (videoView != null) {
            hasGivenAccess = false;

            // Stops current playback before any dialog or fragment appears, so nothing plays
            // behind it.
            if (videoView.getPlayerState().state == VideoPlayerState.PLAYING) {
                videoView.stopPlaying();
            }

            if (!freeContent && _Current.getAccount() == null) {
                showNoAccountWarningMessage();
            } else if (_Current.getAccount() != null && _Current.getProfile() != null && _Current.getProfile().isEmailVerified && _Current.getProfile().isPinCodeEnabled) {

                if(!_Current.getProfile().isPGRatingAllowed(pgRating)) {
                    showPinVerification();
                } else {
                    setDetailsAndPlay();
                }
            } else if (AppData.getSettings().parentalControlMandatory) {

                new android.app.AlertDialog.Builder(this)
                        .setMessage(TranslationManager.getTString(R.string.parental_control_mandatory))
                        .setPositiveButton(TranslationManager.getTString(R.string.enable_parental_control), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                                startActivity(intent);
                                finishActivity();
                            }
                        })
                        .setNegativeButton(TranslationManager.getTString(R.string.login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openLoginDialog();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // Which age-verification setting applies depends on whether the content is a full
                // episode or a short clip.
                if ((isEpisode && AppData.getSettings().fullEpisodeAgeVerification)
                        || (!isEpisode && AppData.getSettings().shortClipAgeVerification)) {
                    showYesNoAlert(pgRating.name);
                } else {
                    setDetailsAndPlay();
                }
            }
        }
    }

    /**
     * Every path that allows playback ends here: access checks, the yes/no alert, PIN success and
     * replay.
     */
    public void setDetailsAndPlay() {
        // Override this method to implement your way to go after access check
        videoCompleted = false;
    }

    /**
     * Runs only when a config URL is set; otherwise akaPlugin stays null. Each field falls back to
     * an empty string when its source is missing, so the same keys are always sent.
     */
    protected void setupAkaPlugin() {

        if(!TextUtils.isEmpty(AppData.getSettings().akaPluginConfUrl)) {
            akaPlugin = new AnalyticsPlugin(getApplicationContext(), AppData.getSettings().akaPluginConfUrl);

            if(_Current.getAccountStoredInfo() != null) {
                AnalyticsPlugin.setViewerId(_Current.getAccountStoredInfo().getUserIdentifier());
            }

            akaPlugin.setData("brand", "ACME");
            akaPlugin.setData("product", "Acme Stream");
            akaPlugin.setData("ficRegion", _Current.getRegion().urlCode);
            akaPlugin.setData("ficOs", "Android");
            akaPlugin.setData("ficOsVer", ""+android.os.Build.VERSION.SDK_INT);

            if(_Current.getIDPSProvider() != null) {
                akaPlugin.setData("tvoperator", _Current.getIDPSProvider().getName());
            } else {
                akaPlugin.setData("tvoperator", "");
            }

            // Reported as authenticated only for an account of type IDPS. A missing account counts
            // as false.
            if(_Current.getAccount() != null && _Current.getAccount().type == AppConstantsUser.AccountType.IDPS) {
                akaPlugin.setData("isAuthentciated", "true");
            } else {
                akaPlugin.setData("isAuthentciated", "false");
            }

            if(_Current.getAccount() != null) {
                akaPlugin.setData("authid", ""+_Current.getAccount().id);
            } else {
                akaPlugin.setData("authid", "");
            }

            if(_Current.getProfile() != null) {
                akaPlugin.setData("profileid", ""+_Current.getProfile().id);
                // The age is derived from the profile birthdate.
                akaPlugin.setData("age", "" + AppMethods.getAge(_Current.getProfile().birthdate));

                if(_Current.getProfile().gender != null) {
                    akaPlugin.setData("gender",_Current.getProfile().gender.title);
                } else {
                    akaPlugin.setData("gender","");
                }
            } else {
                akaPlugin.setData("profileid", "");
                akaPlugin.setData("age", "");
                akaPlugin.setData("gender","");
            }

            try {
                // If the package lookup fails, appversion is sent empty.
                akaPlugin.setData("appversion", ""+AppManager.getContext().getPackageManager().getPackageInfo(AppManager.getContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                akaPlugin.setData("appversion", "");
            }

            akaPlugin.setData("nconn", AppMethods.getNetworkClass(getApplicationContext()));
            akaPlugin.setData("devbrand", android.os.Build.BRAND);

            // Any orientation other than portrait, undefined included, is
            // reported as "Landscape".
            akaPlugin.setData("devorientation", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape");
            akaPlugin.setData("fullscreen", "false");
            akaPlugin.setData("device", isTablet ? "Tablet" : "Mobile");
        }
    }

    /**
     * Joins the genre names with ", ". For example, Nature and Space give "Nature, Space", one
     * genre gives just its name, and null or an empty list gives "".
     */
    protected String getGenreCustomDimen(ArrayList<Genre> genres) {

        if (genres == null || genres.size() == 0) {
            return "";
        }

        String result = "";
        for (int i = 0; i < genres.size(); i++) {

            if (i != genres.size() - 1) {
                result += genres.get(i).name + ", ";
            } else {
                result += genres.get(i).name;
            }
        }

        return result;
    }

    protected String getGenderCustomDimen() {
        // Gender id 0 maps to "female", 1 to "male", and any other id to null. The current profile
        // and its gender must not be null.
        return _Current.getProfile().gender.id == 0 ? "female" : _Current.getProfile().gender.id == 1 ? "male" : null;
    }

    /**
     * Meant to run after layout: a view not yet measured has size 0, which is not cached, so the
     * next call measures again.
     */
    protected void setInitialSizeForVideoView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        if(videoViewContainerWidth == 0 || videoViewContainerHeight == 0) {
            videoViewContainerHeight = videoView.getHeight();
            videoViewContainerWidth = videoView.getWidth();
            // With zero height the float division gives Infinity, or NaN when both sizes are 0.
            // Example: 1080 by 608 gives about 1.776.
            videoViewContainerRatio = ((float) videoViewContainerWidth / (float) videoViewContainerHeight);
        }

        params.height = videoViewContainerHeight;
        params.width = videoViewContainerWidth;
        videoView.setLayoutParams(params);
    }

    protected void showFailedAlert() {
        showFailedAlert("");
    }

    /**
     * The tracking event and showControls run even when no dialog can be shown. An empty message
     * becomes the default server error. Retry calls checkAccess() and Cancel goes back.
     */
    protected void showFailedAlert(String message) {
        showControls();
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PLAYER.getName(), "Player_Auth_Error", null, null, null, GoogleCustomDimen.buildCustomDimensions());

        if (TextUtils.isEmpty(message)) {
            message = AppMethods.getDefaultServerError();
        }

        // The dialog appears only while the window has focus; otherwise the user sees no alert.
        if (hasWindowFocus()) {
            new android.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(TranslationManager.getTString(R.string.warning))
                    .setMessage(message)
                    .setPositiveButton(TranslationManager.getTString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkAccess();
                        }
                    })
                    .setNegativeButton(TranslationManager.getTString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .show();
        }
    }

    /**
     * The rating value is formatted into the translated warning. OK continues to
     * setDetailsAndPlay, Cancel goes back, and the dialog cannot be dismissed any other way.
     */
    protected void showYesNoAlert(String pgRatingValue) {
        showControls();

        if (hasWindowFocus()) {
            new android.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(TranslationManager.getTString(R.string.warning))
                    .setMessage(String.format(TranslationManager.getTString(R.string.video_player_warning_yes_no), pgRatingValue))
                    .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setDetailsAndPlay();
                        }
                    })
                    .setNegativeButton(TranslationManager.getTString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected void showPinVerification() {
        Log.e("DEBUG", "showPinVerification");
        showControls();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Any PIN fragment already under this tag is removed in its own transaction, so only one
        // is shown.
        UserPinVerificationFragment newFragment = (UserPinVerificationFragment) getSupportFragmentManager().findFragmentByTag(USER_PROFILE_VERIFY_PIN_TAG);

        if (newFragment != null) {
            fragmentManager.beginTransaction().remove(newFragment).commit();
        }

        newFragment = UserPinVerificationFragment.newInstance();

        // Tablets show the fragment as a dialog. Phones add it over the content view with a
        // slide-up animation.
        if(isTablet) {
            newFragment.show(fragmentManager, USER_PROFILE_VERIFY_PIN_TAG);
        } else {
            transaction.setCustomAnimations(R.anim.slide_up, 0);
            transaction.add(android.R.id.content, newFragment, USER_PROFILE_VERIFY_PIN_TAG).commit();
        }
    }

    /**
     * The one button, labelled with the retry string, leaves the activity through onBackPressed.
     */
    protected void showExpiredAlert() {
        showControls();

        if (hasWindowFocus()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(TranslationManager.getTString(R.string.video_player_warning_no_access_not_available))
                    .setPositiveButton(TranslationManager.getTString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .show();
        }
    }

    /**
     * Subscribe opens the login dialog and Cancel goes back. Neither plays anything here.
     */
    protected void showNoAccountWarningMessage() {
        showControls();

        if (hasWindowFocus()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(TranslationManager.getTString(R.string.video_player_warning_no_account))
                    .setPositiveButton(TranslationManager.getTString(R.string.user_subscribe), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLoginDialog();
                        }
                    })
                    .setNegativeButton(TranslationManager.getTString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * The only button leaves the activity, and back cannot dismiss the dialog.
     */
    protected void showNoAccessWarningMessage() {
        showControls();

        if (hasWindowFocus()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(TranslationManager.getTString(R.string.video_player_warning_no_access))
                    .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onPinOk() {
        setDetailsAndPlay();
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void replay() { setDetailsAndPlay(); }

    @Override
    public void goForward() {
        videoCompleted = false;
    }

    @Override
    public void goBackward() {
        videoCompleted = false;
    }

    @Override
    public void trackAnalyticsAction(String action) { }

    @Override
    public void videoCompleted() {
        videoCompleted = true;
    }

    @Override
    public void videoWillEndSoon() { }

    @Override
    public void videoLoadFailed() {
        // The spinner is hidden before the alert so it does not stay over the dialog.
        progressBar.hide();
        showFailedAlert();
    }

    @Override
    public void videoLoadSuccess(String url) {
        progressBar.hide();
    }

    @Override
    public void videoLoadFailed(String[] blockedResult) {

        // The message is read from the second element
        if(blockedResult != null && blockedResult.length > 1) {
            showFailedAlert(blockedResult[1]);
        } else {
            showFailedAlert();
        }
    }

    @Override
    public void hideControls() {
        hideToolbar();
    }

    @Override
    public void showControls() {

        // The LAYOUT flags keep the content drawn under the bars, so showing them does not resize
        // the player. In AD_PLAYING and PAUSED_AD the layout does not extend under the navigation bar.
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if(videoView != null) {
            VideoPlayerState state = videoView.getPlayerState();

            if (state.state != VideoPlayerState.AD_PLAYING && state.state != VideoPlayerState.PAUSED_AD) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }

        decorView.setSystemUiVisibility(uiVisibility);
    }

    @Override
    public void onAdStarted() {
        hideControls();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (videoView != null && videoView.adsHolder != null) {
                    FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) videoView.adsHolder.getLayoutParams();

                    adParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    videoView.adsHolder.setLayoutParams(adParams);
                    videoView.adsHolder.setBackgroundColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    public void onAdFinished() {

        // After a finished video whose ads have all completed, the activity leaves. finishActivity
        // then sets videoView to null, so the resize block below is skipped.
        if(videoCompleted && videoView.adsPlayer.allAdsComplete) {
            onBackPressed();
        }

        showControls();

        // Gives the player back the full container once the ad ends.
        if (videoView != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                    videoView.setLayoutParams(videoParams);
                }
            });
        }
    }

    /**
     * No listener is set here. Its only fade-in target is alpha 1.
     */
    public void showToolbar() {
        toolbar.animate().alpha(1f).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).start();
        toolbarBackground.animate().alpha(1f).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).start();
    }

    public void hideToolbar() {
        // The listener is attached to the toolbar's shared ViewPropertyAnimator. Clearing it in
        // onAnimationEnd stops a later showToolbar from running this bar-hiding logic.
        toolbar.animate().alpha(0).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bars are hidden only after the fade ends, so the toolbar never jumps while
                // it is still visible. In AD_PLAYING, PAUSED_AD and COMPLETE the navigation bar is kept.
                int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                if(videoView != null) {
                    VideoPlayerState state = videoView.getPlayerState();

                    if (state.state != VideoPlayerState.AD_PLAYING && state.state != VideoPlayerState.PAUSED_AD && state.state != VideoPlayerState.COMPLETE) {
                        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                }

                decorView.setSystemUiVisibility(uiVisibility);
                toolbar.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        }).start();

        // The background fades in parallel and has no listener; the toolbar's listener alone
        // changes the system bars.
        toolbarBackground.animate().alpha(0).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator()).start();
    }

    @Override
    public void hideStatusBarAndToolbar() {
        hideControls();
    }

    @Override
    public void startPlaying() {

        // The captions item appears only when the menu exists and the loaded video has subtitles.
        if(captionsItem != null && videoView != null && videoView.hasSubtitles) {
            captionsItem.setVisible(true);
        }

        // The title is shown again only if it has text, which undoes hideTitleForToolbar for a
        // titled video.
        if(toolbarTitle != null && !TextUtils.isEmpty(toolbarTitle.getText())) {
            toolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flags as the end of hideToolbar, except that here COMPLETE also hides the navigation
     * bar.
     */
    private void hideSystemBars() {
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if(videoView != null) {
            VideoPlayerState state = videoView.getPlayerState();

            if (state.state != VideoPlayerState.AD_PLAYING && state.state != VideoPlayerState.PAUSED_AD) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }

        decorView.setSystemUiVisibility(uiVisibility);
    }

    protected int random() {
        // Math.random is below 1, so the result is a non-negative int from 0 to Integer.MAX_VALUE
        // - 1.
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
    }

    /**
     * Server and network are set on the shared ad manager before newContext creates the context.
     * The constants are cached for the lifecycle methods, and setActivity links the context to
     * this activity.
     */
    protected void setupAdContext() {
        AppManager.getAdManager().setServer("FW_SERVER_PLACEHOLDER.v.fwmrm.net");
        AppManager.getAdManager().setNetwork(0); // FreeWheel network id placeholder

        fwContext = AppManager.getAdManager().newContext();
        fwConstants = fwContext.getConstants();

        fwContext.setProfile("FW_PROFILE_PLACEHOLDER", null, null, null);
        fwContext.setActivity(this);
    }
}
