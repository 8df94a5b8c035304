/*
 * Runs a TV-provider sign-in inside a WebView and turns its result into a loaded account. The page
 * comes from an intent URL or a default operator list, and the WebViewClient intercepts any
 * navigation whose URL carries an aisresponse query. A successful response starts an account
 * create request, and its success callback starts an account load. The loaded account is stored in
 * _Current before the user is sent to profile selection or the main screen, while failures at
 * either server step show an error toast and return to the main screen.
 */
package nat.geo.svod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import nat.geo.svod.interfaces.Listener_User_FIC_Account_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.loader.user.AccountServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;

public class UserLoginActivity extends _SecondaryPlainActivity implements
        Listener_User_FIC_Account_Create,
        Listener_User_FIC_Account_Load {

    private WebView webView;
    private ProgressBar progressBar;

    // LIFE CYCLE ****************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(TranslationManager.getTString(R.string.login));
        loadBaseLayout(R.layout.activity_user_login);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The operator list is the fallback; a "loginUrl" extra replaces it, and when the intent
        // has no extras the exception is swallowed so the fallback is kept.
        String url = AppData.getWebviews().tvOperatorList;
        try {
            url = getIntent().getExtras().getString("loginUrl");
        } catch (Exception e) {
        }
        launchWebview(url);
    }

    private void launchWebview(String url) {
        WebSettings webSettings = webView.getSettings();
        // The provider pages need JavaScript and may open their own windows.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The auth response in the query is not logged
                Log.e("UserLoginActivity", "URL: " + (url.contains("?aisresponse=")
                        ? url.substring(0, url.indexOf("?aisresponse=")) : url));
                boolean handled = false;
                // Only URLs carrying the aisresponse marker are intercepted; all others return
                // false, so the WebView loads them itself.
                if (url.contains("?aisresponse=")) {
                    // Call Akamai
                    boolean response = _Current.getAkamaiAuthManager().webviewLogin(url);
                    if (response == false) {
                        GoogleTracker.trackEvents(
                                GoogleTracker.EventCategories.MVPD.getName(),
                                "MVPD_Auth_Error", null, null, null,
                                GoogleCustomDimen.buildCustomDimensions()
                        );
                        Toast toast = Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.auth_failed), Toast.LENGTH_SHORT);
                        toast.show();
                        // On rejection the user is put back on the operator list with the redirect
                        // response method, so a new attempt can start.
                        view.loadUrl(AppData.getWebviews().tvOperatorList + "?responsemethod=redirect");

                    } else {
                        GoogleTracker.trackEvents(
                                GoogleTracker.EventCategories.MVPD.getName(),
                                "MVPD_Auth_Success", null, null, null,
                                GoogleCustomDimen.buildCustomDimensions()
                        );
                        // Everything after the marker is taken as the token: for a URL ending in
                        // ?aisresponse=abc, substring gives ?aisresponse=abc and the replace
                        // leaves abc, which is sent with the Akamai purchase model name.
                        String aisResponse = url.substring(url.indexOf("?aisresponse="));
                        aisResponse = aisResponse.replace("?aisresponse=", "");
                        // New API call
                        new AccountServerManager().new Create(UserLoginActivity.this).startRequest(aisResponse, AppConstants.PurchaseModel.AKAMAI.getName());
                    }
                    // Returning true keeps the WebView from loading the callback URL, in both the
                    // success and the failure branch.
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.MVPD.getName(),
                        "MVPD_Auth_Window", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions()
                );
                progressBar.setVisibility(View.GONE);
                // The WebView is revealed only once a page has finished loading.
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    private void redirectToProfileSelect() {
        startActivity(new Intent(this, UserProfileSelectActivity.class));
        // Clearing the task's activities means Back from profile selection cannot return to this
        // login page.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void listener_user_fic_account_create_success(String userId) {
        // Second server step: the id from account creation is used to fetch the full account,
        // answered through the load callbacks below.
        new AccountServerManager().new Load(this).startRequest(userId);
    }

    @Override
    public void listener_user_fic_account_create_failed(String message) {
        Log.e("UserLoginActivity", "listener_user_fic_account_create_failed " + message);
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        redirectToMain();
    }

    @Override
    public void listener_user_fic_account_load_success(Account account) {
        // A null account is handled exactly like a load failure.
        if (account == null) {
            listener_user_fic_account_load_failed("");
            return;
        }
        _Current.setAccount(account);
        showToastError(TranslationManager.getTString(R.string.success));

        // Show profile selection if possible, otherwise main
        if (_Current.getAccount().canSelectProfile()) {
            redirectToProfileSelect();
        } else {
            redirectToMain();
        }
    }

    @Override
    public void listener_user_fic_account_load_failed(String message) {
        Log.e("UserLoginActivity", "listener_user_fic_account_load_failed " + message);
        showToastError(TranslationManager.getTString(R.string.fic_login_error));
        redirectToMain();
    }
}
