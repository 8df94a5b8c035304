/*
 * Walks the settings screens opened from the drawer's gear: the information text, the terms,
 * privacy and FAQ web pages, the privacy dialog, and the country list, whose choice restarts the
 * app under that country's configuration. Web pages are checked by fetching, from the test server,
 * the URL the web view was last given, since Robolectric renders nothing. The last test reaches
 * the same country list on a first run from a location with no region, where leaving it without a
 * choice is refused.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.AppHost;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppHost host = new AppHost();

    /** Starts the app and opens the settings from the drawer's gear. */
    private SettingsActivity openSettings() {
        // settleUntil ties the click to SettingsActivity actually opening before the caller taps
        // its rows.
        User.start(host).findViewById(R.id.settingsButton).performClick();
        return host.settleUntil(SettingsActivity.class, 2000);
    }

    /**
     * Reads the list of whatever screen is current, so it serves the settings list and the screens
     * it opens alike.
     */
    private void tapRow(String title) {
        User.tapRow((ListView) host.current().findViewById(R.id.listView), title);
        host.settle(1000);
    }

    /**
     * Going back returns to the settings list, so the next tapRow finds its row there.
     */
    private void back() {
        host.current().onBackPressed();
        host.settle(500);
    }

    @Test
    public void informationShowsTheCountrysText() {
        openSettings();
        // The version row shows its label and value as separate texts.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Version", "1.0")));
        tapRow("Information");
        assertTrue(host.current() instanceof SettingsInfoActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Help: support@example.org"));
    }

    /** The page the web screen loads, as the server answers it. */
    private String loadedPage(String title) throws Exception {
        // Fails early if the row opened another screen, or a page under the wrong title.
        assertTrue(host.current() instanceof WebViewActivity);
        assertEquals(title, ((TextView) host.current().findViewById(R.id.toolbarTitle)).getText().toString());
        String url = shadowOf((WebView) host.current().findViewById(R.id.webView)).getLastLoadedUrl();
        // Reads the whole response as UTF-8 and closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void termsPrivacyAndFaqLoadTheirPages() throws Exception {
        openSettings();
        tapRow("Terms and conditions");
        assertTrue(loadedPage("Terms and conditions").contains("Terms of use: the service is for personal viewing only."));
        back();
        tapRow("Privacy policy");
        assertTrue(loadedPage("Privacy policy").contains("Privacy policy: we keep your account and profiles to run the service."));
        back();
        tapRow("FAQ");
        assertTrue(loadedPage("FAQ").contains("Questions: a subscription or a TV provider gives access to every episode."));
    }

    @Test
    public void privacyDialogShowsThePolicyAndCloses() {
        // Tablets open it from the profile form's privacy link; the screens open it the same way on any device.
        openSettings().openPrivacyDialog();
        host.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(User.texts(dialog.getWindow().getDecorView()).contains("Privacy policy"));
        // Only the path's end is checked, as the host part comes from the running configuration.
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/web/privacy.html"));
        dialog.findViewById(R.id.closeButton).performClick();
        host.settle(500);
        assertFalse(dialog.isShowing());
    }

    /**
     * Looked up anew on each call through the fragment tag, from the current activity cast to
     * _BaseActivity.
     */
    private ListView regions() {
        return (ListView) ((_BaseActivity) host.current()).getSupportFragmentManager().findFragmentByTag("countries_dialog").getView().findViewById(R.id.listView);
    }

    @Test
    public void anotherCountryRestartsTheAppInIt() {
        openSettings();
        tapRow("Country");
        // The current country is ticked and cannot be picked again.
        assertFalse(regions().getAdapter().isEnabled(0));
        User.tapRow(regions(), "Mexico");
        // Changing country runs the whole start-up again, hence the long bound.
        MainActivity main = host.settleUntil(MainActivity.class, 20000);
        // Mexico's own configuration applies: it sells subscriptions only, with no TV-provider login.
        assertEquals("Subscribe", ((TextView) main.findViewById(R.id.genericTextView)).getText().toString());
        main.findViewById(R.id.settingsButton).performClick();
        host.settleUntil(SettingsActivity.class, 2000);
        // The settings list names the country now in use.
        assertTrue(host.texts().toString(), host.texts().contains("Mexico"));
    }

    @Test
    public void aFirstRunOutsideEveryRegionAsksForOne() {
        // A location with no matching region makes the first run ask for one instead of picking
        // it.
        ReplacementServer.setLocation("fr");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        RegionsBaseActivity regions = host.settleUntil(RegionsBaseActivity.class, 5000);
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Spain", "Mexico")));
        // Back without a choice only shows the toast; the screen stays open.
        regions.onBackPressed();
        assertEquals("Please select your country", ShadowToast.getTextOfLatestToast());
        assertFalse(regions.isFinishing());

        User.tapRow((ListView) regions.findViewById(R.id.listView), "Mexico");
        MainActivity main = host.settleUntil(MainActivity.class, 20000);
        assertEquals("Subscribe", ((TextView) main.findViewById(R.id.genericTextView)).getText().toString());
    }
}
