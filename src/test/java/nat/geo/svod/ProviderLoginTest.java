/*
 * Drives the TV-provider sign-in through web views that Robolectric never renders. follow reads
 * the HTML the web view was last pointed at straight from the test server, then hands the chosen
 * link to the app's WebViewClient, loading it only when the client declines it. signInWithProvider
 * chains two such hops: from the operator list in the login dialog to the provider page in
 * UserLoginActivity. The tests set ReplacementServer's subscriber flag before or after it to reach
 * a successful sign-in, a rejection, a truncated answer and a lapsed session.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import server.ReplacementServer;

/**
 * Under Robolectric a WebView loads nothing: the test reads each page the web view was given and
 * follows its link the way the WebView hands it to the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {

    private final AppHost host = new AppHost();

    /** Opens the login dialog from the subscription bar, picks the provider on the operator list and follows its sign-in link. */
    private UserLoginActivity signInWithProvider() throws Exception {
        follow((WebView) User.loginDialogFromBar(host, User.start(host)).findViewById(R.id.webView), "Cable Norte");
        // The provider link opens UserLoginActivity, whose own web view holds the provider page
        // with the sign-in link.
        UserLoginActivity login = host.settleUntil(UserLoginActivity.class, 2000);
        follow((WebView) login.findViewById(R.id.webView), "Sign in");
        // Lets the sign-in answer be processed before the caller checks its toast, screen and
        // account.
        host.settle(2000);
        return login;
    }

    /**
     * linkText goes into the pattern unquoted, so it must hold no regex metacharacters; the href
     * is used exactly as written in the markup. The page is the assertion message, so a missing
     * link shows what was served.
     */
    private static void follow(WebView webView, String linkText) throws Exception {
        String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + linkText + "</a>").matcher(page);
        assertTrue(page, link.find());
        // Mirrors WebView: when the client returns false it has not taken the URL over, and the
        // view loads it itself.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1))) {
            webView.loadUrl(link.group(1));
        }
    }

    @Test
    public void withoutSubscriptionTheSignInFailsAndTheOperatorListComesBack() throws Exception {
        UserLoginActivity login = signInWithProvider();
        assertEquals(User.text(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        // On rejection the web view goes back to the operator list, with the redirect response
        // method as its query.
        assertEquals(AppData.getWebviews().tvOperatorList + "?responsemethod=redirect", shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aSignInAnswerCutShortFails() throws Exception {
        ReplacementServer.setSubscriber(true);
        follow((WebView) User.loginDialogFromBar(host, User.start(host)).findViewById(R.id.webView), "Cable Norte");
        WebView webView = (WebView) host.settleUntil(UserLoginActivity.class, 2000).findViewById(R.id.webView);
        String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Group 1 keeps the link up to and including aisresponse=, group 2 the value after it.
        Matcher link = Pattern.compile("<a href=\"([^\"]+aisresponse=)([^\"]+)\">Sign in</a>").matcher(page);
        assertTrue(page, link.find());
        byte[] answer = Base64.getDecoder().decode(URLDecoder.decode(link.group(2), "UTF-8"));
        // The value was URL-decoded, then Base64-decoded; only its first half is kept (a 100-byte
        // answer keeps 50 bytes), then it is encoded back the same two ways in reverse order.
        String cut = Base64.getEncoder().encodeToString(Arrays.copyOf(answer, answer.length / 2));
        // Handed to the client directly, without the loadUrl fallback of follow, so the cut answer
        // reaches the app's own handling.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1) + URLEncoder.encode(cut, "UTF-8"));
        host.settle(1000);
        assertEquals(User.text(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aSubscriberSignsInSeesTheLogoStaysSignedInAtStartAndSignsOut() throws Exception {
        ReplacementServer.setSubscriber(true);
        signInWithProvider();
        MainActivity main = host.settleUntil(MainActivity.class, 5000);
        assertEquals(User.text(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.idpsHolder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.subscriptionBar).getVisibility());
        // The logo image arrives after the screen shows the holder, hence the extra settle before
        // checking the drawable.
        host.settle(1000);
        assertNotNull(((ImageView) main.findViewById(R.id.idpsImageView)).getDrawable());

        // After a restart the provider session must come back, so the holder is visible again
        // without a new sign-in.
        main = (MainActivity) User.restart(host);
        assertEquals(View.VISIBLE, main.findViewById(R.id.idpsHolder).getVisibility());

        host.launch(new Intent(main, UserProfilesManageActivity.class));
        host.current().findViewById(R.id.logoutButton).performClick();
        main = host.settleUntil(MainActivity.class, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.idpsHolder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.subscriptionBar).getVisibility());
    }

    @Test
    public void aLapsedProviderSessionStartsAsGuest() throws Exception {
        ReplacementServer.setSubscriber(true);
        signInWithProvider();
        // The session stored on the device is kept but the server stops accepting it, so the
        // restart checks it and falls back to guest.
        ReplacementServer.setSubscriber(false);
        MainActivity main = (MainActivity) User.restart(host);
        assertEquals(User.text(R.string.akamai_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.subscriptionBar).getVisibility());
    }
}
