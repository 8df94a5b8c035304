/*
 * Waiting screen that plays a country-specific video while it restores the stored login, then
 * opens profile selection or the main screen. addFinishedCallback counts two events: the end of
 * the video (or its skip when no URL is set for the device type) and the end of the login flow.
 * autoLogin picks the Akamai path or the in-app purchase path from the stored account type and the
 * app's purchase model. Each branch of that flow ends, on success or failure, in one
 * addFinishedCallback call, and successful branches first load the account from the server into
 * _Current. The IabHelper created for the purchase path is released in onDestroy.
 */
package nat.geo.svod;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import nat.geo.svod.interfaces.Listener_User_Akamai_AutoLogin;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.loader.user.AccountServerManager;
import nat.geo.svod.model.akamai.AkamaiAuthManager;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.AccountStoredInfo;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.util.purchase.IabHelper;
import nat.geo.svod.util.purchase.IabResult;
import nat.geo.svod.util.purchase.Inventory;

public class UserAutoLoginActivity extends _BaseActivity implements Listener_User_Akamai_AutoLogin, Listener_User_FIC_Account_Load, Listener_User_FIC_Account_Create {
    /**
     * Created by setupIAB the first time the purchase path runs and reused after that; it stays
     * null if that path never runs.
     */
    private IabHelper iabHelper;
    /**
     * Holds the stored login read in autoLogin; queryIABInventory replaces it with one built from
     * the purchase when a subscription is found, and the account-load callback reads it again.
     */
    private AccountStoredInfo storedInfo;

    private FrameLayout videoContainer;
    /**
     * Counts the video end and the login result against CALLBACKS_REQUIRED.
     */
    private int successCallbacks = 0;
    private final int CALLBACKS_REQUIRED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("UserAutoLoginActivity", "onCreate");

        super.onCreate(savedInstanceState);
        loadBaseLayout(R.layout.activity_user_auto_login);

        successCallbacks = 0;

        // showVideo may call videoCompleted right away, so one of the two events can be counted
        // before the login even starts.
        showVideo();

        autoLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Errors during disposal are swallowed so that teardown continues.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }

            iabHelper = null;
        } catch (Exception e) { }
    }

    /* Common method to load the two requests before redirecting to the next screen */
    public void addFinishedCallback() {
        successCallbacks++;
        Log.e("UserAutoLoginActivity", "Callbacks success " + successCallbacks + "/" + CALLBACKS_REQUIRED);
        if (successCallbacks == CALLBACKS_REQUIRED) {
            // The choice uses _Current's account at the moment the second event arrives; a null
            // account, after a skipped or failed login, goes to the main screen.
            if (_Current.getAccount() != null && _Current.getAccount().canSelectProfile()) {
                redirectToProfileSelect();
            } else {
                redirectToMain();
            }
        }
    }

    private void redirectToProfileSelect() {
        startActivity(new Intent(this, UserProfileSelectActivity.class));
        finish();
    }

    /***** AUTO LOGIN FOR AKAMAI & PURCHASE ********/
    private void autoLogin() {
        Log.e("UserAutoLoginActivity", "autoLogin");

        storedInfo = _Current.getAccountStoredInfo();

        // A missing token or type means no usable saved login. A purchase may still exist on the
        // store account, so the subscription models query for it instead of finishing logged out.
        if (storedInfo == null || TextUtils.isEmpty(storedInfo.getUserToken()) || storedInfo.getType() == null) {
            // Models other than SUBSCRIBE or BOTH finish the login half at once, without an
            // account.
            if (AppData.getSettings().model == AppConstants.PurchaseModel.SUBSCRIBE || AppData.getSettings().model == AppConstants.PurchaseModel.BOTH) {
                loginWithPurchase();
            } else {
                addFinishedCallback();
            }
        } else {
            // The stored type chooses the path, but a path runs only if the purchase model allows
            // it. For example, type IDPS with model SUBSCRIBE counts as done without any login.
            switch (storedInfo.getType()) {
                case IDPS : //login through akamai
                    if (AppData.getSettings().model == AppConstants.PurchaseModel.AKAMAI || AppData.getSettings().model == AppConstants.PurchaseModel.BOTH) {
                        loginWithAkamai();
                    } else {
                        addFinishedCallback();
                    }
                    break;
                case PURCHASE:
                    if (AppData.getSettings().model == AppConstants.PurchaseModel.SUBSCRIBE || AppData.getSettings().model == AppConstants.PurchaseModel.BOTH) {
                        loginWithPurchase();
                    } else {
                        addFinishedCallback();
                    }
                    break;
                // Any other type counts as finished without a login.
                default :
                    addFinishedCallback();
                break;
            }
        }
    }


    /* AKAMAI AUTO LOGIN CALLBACKS */
    private void loginWithAkamai() {
        AkamaiAuthManager manager = new AkamaiAuthManager(_Current.getAccountStoredInfo());
        manager.autoLogin(this);
    }

    @Override
    public void listener_user_akamai_autoLogin_success() {
        Log.e("UserAutoLoginActivity", "listener_user_akamai_autoLogin_success | User: " + _Current.getAccountStoredInfo().getUserIdentifier());

        // Once Akamai confirms the login, the account is loaded by its user identifier, and the
        // load callbacks finish this half.
        AccountServerManager.Load m = new AccountServerManager().new Load(this);
        m.startRequest(_Current.getAccountStoredInfo().getUserIdentifier());
    }

    @Override
    public void listener_user_akamai_autoLogin_failed(String message) {
        Log.e("UserAutoLoginActivity", "listener_user_akamai_autoLogin_failed");
        // A failure still counts as finished, so the user continues without an account.
        showToastError(TranslationManager.getTString(R.string.akamai_login_error));
        addFinishedCallback();
    }
    /* Akamai Autologin Complete */

    @Override
    public void listener_user_fic_account_create_success(String accountId) {
        // The account created for the purchase token is then loaded by its id through the same
        // load callbacks as the Akamai path.
        AccountServerManager.Load m = new AccountServerManager().new Load(this);
        m.startRequest(accountId);
    }

    @Override
    public void listener_user_fic_account_create_failed(String message) {
        Log.e("UserAutoLogicActivity", "listener_user_fic_create_failed " + message);

        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        addFinishedCallback();
    }

    @Override
    public void listener_user_fic_account_load_success(Account account) {
        Log.e("UserLoginActivity", "listener_user_fic_account_load_success | Account: " + account.id + " | Profiles: " + account.profiles.size());

        _Current.setAccount(account);

        // A purchase account with a stored user identifier has its purchase registered against the
        // account id. That request is started without waiting, and addFinishedCallback runs right
        // after.
        if (_Current.getAccount().type == AppConstantsUser.AccountType.PURCHASE && !TextUtils.isEmpty(storedInfo.getUserIdentifier())) {
            AccountServerManager.RegisterPurchase m = new AccountServerManager().new RegisterPurchase();
            m.startRequest(_Current.getAccount().id, storedInfo.getUserIdentifier());
        }

        addFinishedCallback();
    }

    @Override
    public void listener_user_fic_account_load_failed(String message) {
        Log.e("UserLoginActivity", "listener_user_fic_account_load_failed " + message);

        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        addFinishedCallback();
    }

    /* IAB SETUP */
    private void loginWithPurchase() {
        setupIAB();
    }

    public void setupIAB() {
        try {
            // A helper that already exists has finished setup before, so it goes straight to the
            // inventory query.
            if (iabHelper != null) {
                queryIABInventory();
                return;
            }

            iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    // A setup failure deletes the stored login info, so the next launch starts
                    // without it, and this half counts as done.
                    if (!result.isSuccess()) {
                        Log.e("UserAutoLoginActivity", "Problem setting up in-app billing: " + result);

                        showToastError(TranslationManager.getTString(R.string.iab_setup_error));
                        AccountStoredInfo.remove();

                        addFinishedCallback();
                        return;
                    }
                    Log.e("UserAutoLoginActivity", "In-app billing setup complete" + result);
                    queryIABInventory();
                }
            });
        } catch (Exception e) {
            // An exception while creating or starting the helper still counts the login half, so
            // the screen can move on.
            addFinishedCallback();
        }
    }

    private void queryIABInventory() {
        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    showToastError(TranslationManager.getTString(R.string.iab_setup_error));
                    // A failed query also drops the stored info and ends the login half.
                    AccountStoredInfo.remove();

                    addFinishedCallback();
                } else {
                    // Only the product id "natgeotvmonthly" counts as a valid subscription;
                    // without it the stored info is removed and the login half ends with no
                    // account.
                    boolean hasValidPurchase = inventory.hasPurchase("natgeotvmonthly");

                    if (!hasValidPurchase) {
                        AccountStoredInfo.remove();

                        Log.e("purchase", "no purchase found");
                        addFinishedCallback();
                    } else {
                        AccountServerManager.Create m = new AccountServerManager().new Create(UserAutoLoginActivity.this);
                        // Sends the purchase token with the SUBSCRIBE model name; the Create
                        // callbacks then continue to the account load.
                        m.startRequest(inventory.getPurchase("natgeotvmonthly").getToken(), AppConstants.PurchaseModel.SUBSCRIBE.getName());

                        Log.e("purchase", "purchase found");
                        // Saves login info built from the purchase, so that the account-load
                        // callback reads the user identifier from this object.
                        storedInfo = new AccountStoredInfo(inventory.getPurchase("natgeotvmonthly"));
                        storedInfo.save();
                    }
                }
            }
        });
    }

    private void showVideo() {
        Log.e("video", "show");
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        // Tablets and phones use separate URLs. An empty URL for the current device type skips the
        // video and counts its event at once.
        if (isTablet && TextUtils.isEmpty(AppData.getCountry().waitingVideoTabletUrl)) {
            videoCompleted();
            return;
        }
        if (!isTablet && TextUtils.isEmpty(AppData.getCountry().waitingVideoPhoneUrl)) {
            videoCompleted();
            return;
        }

        videoView.setVideoPath(isTablet ? AppData.getCountry().waitingVideoTabletUrl : AppData.getCountry().waitingVideoPhoneUrl);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCompleted();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoCompleted();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and videoCompleted runs once for a failed video.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideProgressBar();
            }
        });
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        // The progress bar shows from the start of playback until the prepared listener hides it.
        showProgressBar();
    }

    private void videoCompleted() {
        Log.e("UserAutoLoginActivity", "videoCompleted");

        // Hiding the container lets the rest of the screen show while the login finishes.
        videoContainer.setVisibility(View.GONE);
        addFinishedCallback();
    }
}
