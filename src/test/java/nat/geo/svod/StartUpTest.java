/*
 * Covers the start-up path from SyncActivity. With the server down, it shows the connection alert
 * and retries on a tap. With a stored account, it goes through UserAutoLoginActivity, whose
 * waiting video may fail without ending that screen before the sign-in completes.
 */
package nat.geo.svod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import host.AppHost;
import nat.geo.svod.util._Current;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Copied before flags are added, so this field itself never carries flags.
     */
    private final Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class);

    @Test
    public void connectionErrorShowsTheAlertAndRetries() {
        AppHost host = new AppHost();
        // Stopping the server before launch makes the first sync fail.
        ReplacementServer.stop();
        host.launch(launcher);
        assertTrue(host.current() instanceof SyncActivity);
        String error = User.text(R.string.connection_error);
        assertTrue(host.texts().toString(), host.texts().contains(error));

        ReplacementServer.start();
        // Tapping the alert retries the sync, which now reaches the restarted server.
        host.current().findViewById(R.id.alertView).performClick();
        assertTrue(host.settleUntil(MainActivity.class, 20000) instanceof MainActivity);
    }

    @Test
    public void aWaitingVideoThatFailsStillWaitsForTheSignIn() {
        AppHost host = new AppHost();
        User.account(host);
        ReplacementServer.setWaitingVideo(true);
        // Clears only the in-memory account and profile, so the relaunch has to sign in again from
        // the stored account.
        _Current.setProfile(null);
        _Current.setAccount(null);
        // NEW_TASK with CLEAR_TASK replaces the running activities, as a fresh launch would.
        host.current().startActivity(new Intent(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        User.until(host, () -> host.current() instanceof UserAutoLoginActivity);
        Activity autoLogin = host.current();
        failWaitingVideo(autoLogin);
        assertFalse(autoLogin.isFinishing()); // the sign-in has not finished yet

        User.until(host, () -> host.current() instanceof MainActivity);
        assertNotNull(_Current.getAccount());
    }

    /** The waiting video fails as VideoView reports it: to its error listener, and unless that handles it, in an alert whose OK reports the video as ended. */
    private static void failWaitingVideo(Activity autoLogin) {
        ShadowVideoView video = shadowOf((VideoView) autoLogin.findViewById(R.id.videoView));
        // A null MediaPlayer is passed because the listeners are called directly. onError
        // returning false means it left the error unhandled, so the completion the alert's OK
        // would trigger is reported straight away.
        if (!video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            video.getOnCompletionListener().onCompletion(null);
        }
    }
}
