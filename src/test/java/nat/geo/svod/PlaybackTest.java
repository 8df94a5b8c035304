/*
 * Plays episodes and clips in Robolectric against ReplacementServer, checking the pre-roll ad
 * countdown, the player's states, resuming where a profile stopped, ad click-through and the error
 * shown when loading fails. player reads the Player view of the screen on top, and currentTime and
 * showsText read its texts. showViews asks the server over HTTP for a show's view count. Several
 * tests stop and start the server or change its location or settings to make a load fail or be
 * refused, then watch what the screen shows.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import VideoPlayer.model.VideoPlayerState;
import VideoPlayer.widget.Player;
import VideoPlayer.widget.PlayerWrapper;
import com.google.android.exoplayer.ExoPlayer;
import host.AppHost;
import nat.geo.svod.util.AppData;
import server.ReplacementServer;
import tv.freewheel.ad.AdManager;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * matches() must cover the whole text, so this accepts "Ad: 1 second remaining" and "Ad: 12
     * seconds remaining" but not a longer line holding either.
     */
    private static final String AD_COUNTDOWN = "Ad: \\d+ seconds? remaining";

    private final AppHost host = new AppHost();

    @Test
    public void guestWatchesAFreeEpisodeAfterItsPrerollAd() throws Exception {
        User.tap(host, (RecyclerView) User.start(host).findViewById(R.id.listView), "The Source");
        ShowDetailsActivity details = host.settleUntil(ShowDetailsActivity.class, 5000);
        host.settle(1000);
        // The count is read before the episode is opened, so the final assert proves that one
        // playback adds exactly one view.
        int views = showViews(1);
        User.tap(host, (RecyclerView) details.findViewById(R.id.gridView), "The Source");
        User.until(host, () -> showsText(host, AD_COUNTDOWN));
        assertTrue(host.current() instanceof VideoEpisodeActivity);
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));

        User.until(host, () -> player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        // Once the player reports PLAYING, the countdown must be gone, which separates the ad from
        // the episode itself.
        assertFalse(host.texts().toString(), showsText(host, AD_COUNTDOWN));
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
        String shown = currentTime(host);
        host.settle(3000);
        // The times are compared as strings, which orders them only because both use the same
        // fixed mm:ss width; "00:01" then "00:04" gives a positive compareTo.
        assertTrue(shown + " then " + currentTime(host), currentTime(host).compareTo(shown) > 0);
        assertEquals("25:00", ((TextView) host.current().findViewById(R.id.totalTimeTextView)).getText().toString());
        assertEquals(views + 1, showViews(1));
    }

    @Test
    public void clipPlaysAfterItsPrerollAdAndClosesAtItsEnd() {
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c1"));
        User.until(host, () -> showsText(host, AD_COUNTDOWN));
        assertTrue(host.current() instanceof VideoClipActivity);
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));

        User.until(host, () -> player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        host.settle(1000);
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
        assertEquals("01:30", ((TextView) host.current().findViewById(R.id.totalTimeTextView)).getText().toString());
        // The clip lasts 01:30, 90 seconds, so a 95 second limit covers the rest of its play
        // before the app returns to MainActivity.
        assertTrue(host.settleUntil(MainActivity.class, 95000) instanceof MainActivity);
    }

    @Test
    public void replayedClipPausesAtTheFirstTapOnPlay() {
        startClipPlaying("c1");
        // After a replay, the first tap on play must pause rather than be lost.
        player(host).rePlayButton.performClick();
        User.until(host, () -> player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        player(host).playButton.performClick();
        host.settle(1000);
        assertEquals(VideoPlayerState.PAUSED, player(host).getPlayerState().state);
    }

    @Test
    public void leavingAPausedClipReleasesItsPlayer() {
        startClipPlaying("c1");
        player(host).playButton.performClick();
        // The wrapper is kept before going back, because player(host) reads whichever screen is on
        // top after that.
        PlayerWrapper paused = player(host).player;
        host.current().onBackPressed();
        host.settle(500);
        // STATE_IDLE is ExoPlayer's state for a player with nothing prepared, as after it is
        // released.
        assertEquals(ExoPlayer.STATE_IDLE, paused.getPlaybackState());
    }

    @Test
    public void clipTurnedAfterItsDetailsFailedLoadsThemAgain() {
        assertTurnedScreenLoadsItsDetailsAgain(new Intent(RuntimeEnvironment.getApplication(), VideoClipActivity.class).putExtra("clipId", "c1"));
    }

    @Test
    public void episodeTurnedAfterItsDetailsFailedLoadsThemAgain() {
        assertTurnedScreenLoadsItsDetailsAgain(new Intent(RuntimeEnvironment.getApplication(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
    }

    /** The player screen's details fail to load (no server), the server comes back and the screen is turned: it loads them again and plays. */
    private void assertTurnedScreenLoadsItsDetailsAgain(Intent screen) {
        User.start(host);
        // The server is down before the screen starts, so its details request fails. It is started
        // again before recreate, so only the turned screen can load them.
        ReplacementServer.stop();
        host.current().startActivity(screen);
        host.settle(1000);
        ReplacementServer.start();
        host.current().recreate();
        User.until(host, () -> player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
    }

    @Test
    public void guestIsAskedToSubscribeForAnEpisodeThatIsNotFree() {
        User.start(host);
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 103));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.video_player_warning_no_account)));
        // The positive button of the no-account warning must lead to the subscribe dialog while
        // the player stays INACTIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        assertTrue(host.current() instanceof VideoEpisodeActivity);
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.dialog_subscribe_hybrid)));
        assertEquals(VideoPlayerState.INACTIVE, player(host).getPlayerState().state);
    }

    @Test
    public void captionsShowTheSubtitlesAndShareSendsTheEpisode() {
        User.start(host);
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(1500);
        // The caption and share actions are reached through the toolbar's menu items.
        Menu menu = ((Toolbar) host.current().findViewById(R.id.activityToolbar)).getMenu();
        MenuItem captions = menu.findItem(R.id.action_captions);
        assertTrue(captions.isVisible());

        host.current().onOptionsItemSelected(captions);
        // The first cue can pass during the pre-roll, so the test waits for the second.
        User.until(host, () -> host.texts().contains("Where a river begins.")); // the second cue, after the pre-roll
        assertTrue(host.texts().toString(), host.texts().contains("Where a river begins."));
        // Selecting captions a second time must hide the subtitles.
        host.current().onOptionsItemSelected(captions);
        host.settle(500);
        assertFalse(host.texts().toString(), host.texts().contains("Where a river begins."));

        host.current().onOptionsItemSelected(menu.findItem(R.id.action_share));
        host.settle(500);
        // The app hands a chooser to other apps, and the share intent travels inside it as
        // EXTRA_INTENT.
        Intent shared = host.otherApps.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watching The Source", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text starts with the show's web page on the local server, followed by the app
        // prompt.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:" + ReplacementServer.PORT + "/web/shows/1 - get the app: "));
    }

    @Test
    public void subscriberResumesAnEpisodeWhereTheyStopped() {
        MainActivity main = User.withProfile(host, "Ana");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.listView);
        User.tap(host, home, "Wild Rivers");
        ShowDetailsActivity details = host.settleUntil(ShowDetailsActivity.class, 3000);
        RecyclerView episodes = (RecyclerView) details.findViewById(R.id.gridView);
        User.tap(host, episodes, "The Delta");
        // Forty seconds of playback carries the episode past 00:30, so there is progress to save.
        host.settle(40000);
        assertTrue(currentTime(host), currentTime(host).compareTo("00:30") > 0);
        host.current().onBackPressed();
        // The show's details, returned to, show the episode's progress.
        User.until(host, () -> host.current() == details && progressShown(host, episodes, "The Delta"));
        assertTrue(progressShown(host, episodes, "The Delta"));
        assertFalse(progressShown(host, episodes, "The Source"));
        details.onBackPressed();
        User.until(host, () -> host.texts().contains(User.text(R.string.home_continueWatchingTitle)));
        // The profile's home lists what it watched, and further down what is recommended to it.
        List<String> rows = User.scrollThrough(host, home);
        assertTrue(rows.toString(), rows.containsAll(List.of(User.text(R.string.home_continueWatchingTitle), User.text(R.string.home_recommendationsTitle))));

        User.tap(host, home, "The Delta");
        User.until(host, () -> host.current() instanceof VideoEpisodeActivity && player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        host.settle(1000);
        // Tapping the continue-watching row must reopen the same episode, 103.
        assertEquals(103, host.current().getIntent().getIntExtra("episodeId", 0));
        // Resumed near 00:30, one second of play should land between 00:30 and 00:45. The string
        // comparison again relies on the fixed mm:ss width.
        assertTrue(currentTime(host), currentTime(host).compareTo("00:30") >= 0 && currentTime(host).compareTo("00:45") < 0);
    }

    @Test
    public void tappingTheAdCountdownOpensTheAdvertiser() {
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c2"));
        host.settle(1500);
        // The time overlay holds the ad countdown, so tapping it is a tap on the ad.
        host.current().findViewById(R.id.timeOverlay).performClick();
        host.settle(500);
        assertEquals(Intent.ACTION_VIEW, host.otherApps.get(0).getAction());
        // The first intent sent out opens the ad's click-through address for viewing.
        assertEquals(AdManager.CLICK_THROUGH, host.otherApps.get(0).getDataString());
    }

    @Test
    public void tappingAnAdLinkedToTheRegionOnlyLeavesTheAdPlaying() {
        // The click-through is set before the app starts. With this link the tap must leave the
        // app on the clip with the ad still counting.
        AdManager.setClickThroughForTests("ngtv://es");
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c2"));
        host.settle(1500);
        host.current().findViewById(R.id.timeOverlay).performClick();
        host.settle(500);
        assertTrue(host.current() instanceof VideoClipActivity);
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));
    }

    @Test
    public void tappingAnAdWithoutClickThroughLeavesTheAdPlaying() {
        // With no click-through, the tap must send nothing out and leave the ad counting.
        AdManager.setClickThroughForTests(null);
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c2"));
        host.settle(1500);
        host.current().findViewById(R.id.timeOverlay).performClick();
        host.settle(500);
        assertTrue(host.otherApps.isEmpty());
        assertTrue(host.texts().toString(), showsText(host, AD_COUNTDOWN));
    }

    @Test
    public void blockedVideoShowsTheServersReason() {
        User.start(host);
        // The server's location is set before the episode is launched, and its refusal reason must
        // appear word for word.
        ReplacementServer.setLocation("fr");
        host.launch(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(2000);
        assertTrue(host.texts().toString(), host.texts().contains("This video is not available in your country"));
    }

    @Test
    public void lostConnectionShowsTheErrorAndRetryPlays() {
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoEpisodeActivity.class).putExtra("episodeId", 101));
        host.settle(1500);
        // The server stops after playback has begun, so the failure comes from the stream rather
        // than from the first load.
        ReplacementServer.stop();
        User.until(host, () -> host.texts().contains(User.text(R.string.connection_error)));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.connection_error)));

        ReplacementServer.start();
        // The server is back before retry is pressed, so the retry can load and play.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        User.until(host, () -> player(host).getPlayerState().state == VideoPlayerState.PLAYING);
        assertEquals(VideoPlayerState.PLAYING, player(host).getPlayerState().state);
    }

    @Test
    public void clipWithoutMediaFilesShowsTheError() {
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c4"));
        User.until(host, () -> host.texts().contains(User.text(R.string.connection_error)));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.connection_error)));
    }

    @Test
    public void clipShowsTheErrorWhenTheSettingsNameNoClipPlatform() {
        User.start(host);
        // The setting is cleared after start-up and before the clip opens, so only the clip's
        // loading sees it missing.
        AppData.getSettings().clipPlatformUrl = null;
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", "c1"));
        User.until(host, () -> host.texts().contains(User.text(R.string.connection_error)));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.connection_error)));
    }

    /** Starts the app, opens the clip and waits until it plays, after its pre-roll. */
    private void startClipPlaying(String clipId) {
        User.start(host);
        host.current().startActivity(new Intent(host.current(), VideoClipActivity.class).putExtra("clipId", clipId));
        User.until(host, () -> host.current() instanceof VideoClipActivity && player(host).getPlayerState().state == VideoPlayerState.PLAYING);
    }

    private static Player player(AppHost host) {
        return (Player) host.current().findViewById(R.id.videoDialogView);
    }

    /** Whether the episode's row in the list shows its continue-watching progress bar. */
    private static boolean progressShown(AppHost host, RecyclerView list, String title) {
        View card = User.find(host, list, title);
        // Climbs parents from the matched text up to its episode card. The text must lie inside an
        // episodeCard view.
        while (card.getId() != R.id.episodeCard) {
            card = (View) card.getParent();
        }
        return card.findViewById(R.id.cwProgressbar).getVisibility() == View.VISIBLE;
    }

    private static String currentTime(AppHost host) {
        return ((TextView) host.current().findViewById(R.id.currentTimeTextView)).getText().toString();
    }

    private static boolean showsText(AppHost host, String regex) {
        for (String text : host.texts()) {
            if (text.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /** The views the server counts for a show and its episodes. */
    private static int showViews(int showId) throws Exception {
        // Reads the show's JSON from the server and returns its "views" integer. The stream closes
        // even when parsing fails.
        try (InputStream in = new URL("http://localhost:" + ReplacementServer.PORT + "/es/shows/" + showId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("views");
        }
    }
}
