package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import VideoPlayer.model.VideoPlayerState;
import VideoPlayer.widget.Player;
import host.AppHost;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;
import server.ReplacementServer;
import tv.freewheel.ad.AdManager;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static final String AD_COUNTDOWN = "Ad: \\d+ seconds? remaining";

    private final Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class);

    @After
    public void signOut() {
        IabHelper.setPaidForTests(false);
        ReplacementServer.setLocation(null);
        _Current.logout();
    }

    @Test
    public void guestWatchesAFreeEpisodeAfterItsPrerollAd() throws Exception {
        AppHost host = synced();
        tap(host, "The Source");
        host.settleUntil(ShowDetailsActivity.class, 5000);
        host.settle(1000);
        int views = showViews(1);
        tap(host, "The Source");
        host.settle(1500);
        assertTrue(host.current() instanceof VideoEpisodeActivity);
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));

        host.settle(6000);
        assertFalse(host.texts().toString(), showsText(host, AD_COUNTDOWN));
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
        String shown = currentTime(host);
        host.settle(3000);
        assertTrue(shown + " then " + currentTime(host), currentTime(host).compareTo(shown) > 0);
        assertEquals("25:00", ((TextView) host.current().findViewById(R.id.totalTimeTextView)).getText().toString());
        assertEquals(views + 1, showViews(1));
    }

    @Test
    public void clipPlaysAfterItsPrerollAdAndClosesAtItsEnd() {
        AppHost host = synced();
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c1"));
        host.settle(1500);
        assertTrue(host.current() instanceof VideoClipActivity);
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));

        host.settle(6000);
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
        assertEquals("01:30", ((TextView) host.current().findViewById(R.id.totalTimeTextView)).getText().toString());
        assertTrue(host.settleUntil(MainActivity.class, 95000) instanceof MainActivity);
    }

    @Test
    public void guestIsAskedToSubscribeForAnEpisodeThatIsNotFree() {
        AppHost host = synced();
        tap(host, "The Source");
        host.settleUntil(ShowDetailsActivity.class, 5000);
        host.settle(1000);
        tap(host, "The Delta");
        host.settle(1000);
        assertTrue(host.current() instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.dialog_subscribe_hybrid)));

        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 103));
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.video_player_warning_no_account)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        host.current().findViewById(R.id.subscribeButton).performClick();
        host.settle(3000);
        assertTrue(host.current() instanceof VideoEpisodeActivity);
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.dialog_subscribe_hybrid)));
        assertEquals(VideoPlayerState.INACTIVE, player(host).getPlayerState().state);
    }

    @Test
    public void captionsShowTheSubtitlesAndShareSendsTheEpisode() {
        AppHost host = synced();
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(1500);
        Menu menu = ((Toolbar) host.current().findViewById(R.id.activityToolbar)).getMenu();
        MenuItem captions = menu.findItem(R.id.action_captions);
        assertTrue(captions.isVisible());

        host.current().onOptionsItemSelected(captions);
        for (int t = 0; t < 15000 && !host.texts().contains("Where a river begins."); t += 500) {
            host.settle(500); // the second cue, after the pre-roll
        }
        assertTrue(host.texts().toString(), host.texts().contains("Where a river begins."));
        host.current().onOptionsItemSelected(captions);
        host.settle(500);
        assertFalse(host.texts().toString(), host.texts().contains("Where a river begins."));

        host.current().onOptionsItemSelected(menu.findItem(R.id.action_share));
        host.settle(500);
        Intent shared = host.otherApps.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watching The Source", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:" + ReplacementServer.PORT + "/web/shows/1 - get the app: "));
    }

    @Test
    public void subscriberResumesAnEpisodeWhereTheyStopped() {
        AppHost host = synced();
        subscribeAndCompleteProfile(host);
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 103));
        host.settle(40000);
        assertTrue(currentTime(host), currentTime(host).compareTo("00:30") > 0);
        host.current().onBackPressed();
        host.settleUntil(MainActivity.class, 3000);
        host.settle(2000);
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.home_continueWatchingTitle)));

        tap(host, "The Delta");
        host.settle(7000);
        assertTrue(host.current() instanceof VideoEpisodeActivity);
        assertTrue(currentTime(host), currentTime(host).compareTo("00:30") >= 0 && currentTime(host).compareTo("00:45") < 0);
    }

    @Test
    public void tappingTheAdCountdownOpensTheAdvertiser() {
        AppHost host = synced();
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c2"));
        host.settle(1500);
        host.current().findViewById(R.id.timeOverlay).performClick();
        host.settle(500);
        assertEquals(Intent.ACTION_VIEW, host.otherApps.get(0).getAction());
        assertEquals(AdManager.CLICK_THROUGH, host.otherApps.get(0).getDataString());
    }

    @Test
    public void blockedVideoShowsTheServersReason() {
        AppHost host = synced();
        ReplacementServer.setLocation("fr");
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(2000);
        assertTrue(host.texts().toString(), host.texts().contains("This video is not available in your country"));
    }

    @Test
    public void lostConnectionShowsTheErrorAndRetryPlays() {
        AppHost host = synced();
        host.current().startActivity(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(1500);
        ReplacementServer.stop();
        host.settle(6000);
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.connection_error)));

        ReplacementServer.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(8000);
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
    }

    private AppHost synced() {
        AppHost host = new AppHost();
        host.launch(launcher);
        host.settleUntil(MainActivity.class, 20000);
        return host;
    }

    /** Subscribes with the paid store account through the player's own dialogs, then completes the profile the app asks for. */
    private static void subscribeAndCompleteProfile(AppHost host) {
        IabHelper.setPaidForTests(true);
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 103));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        host.current().findViewById(R.id.subscribeButton).performClick();
        host.settleUntil(MainActivity.class, 5000);
        tap(host, string(R.string.profile_warning_complete));
        host.settle(1000);
        ((TextView) host.current().findViewById(R.id.profileNameTxt)).setText("Ana");
        host.current().findViewById(R.id.genderTxt).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).performItemClick(0);
        host.current().findViewById(R.id.birthdateTxt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
        ((TextView) host.current().findViewById(R.id.emailTxt)).setText("ana@example.org");
        host.current().findViewById(R.id.saveButton).performClick();
        host.settle(2000);
        tap(host, string(R.string.verify_continue));
        host.settle(1000);
    }

    private static Player player(AppHost host) {
        return (Player) host.current().findViewById(R.id.videoDialogView);
    }

    private static String currentTime(AppHost host) {
        return ((TextView) host.current().findViewById(R.id.currentTimeTextView)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean showsText(AppHost host, String regex) {
        for (String text : host.texts()) {
            if (text.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the first shown view with the text where the user would: on the nearest clickable view around it. */
    private static void tap(AppHost host, String text) {
        View view = find(host.current().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views the server counts for a show and its episodes. */
    private static int showViews(int showId) throws Exception {
        try (InputStream in = new URL("http://localhost:" + ReplacementServer.PORT + "/es/shows/" + showId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("views");
        }
    }
}
