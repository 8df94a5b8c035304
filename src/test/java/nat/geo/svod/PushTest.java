/*
 * Checks push handling by starting _GcmListenerService directly with the message and notification
 * id extras a push carries, then reading what the app did. When no activity of the app is in
 * front, a notification is posted under NOTIFICATION_ID. When one is, the text is shown and an
 * opening is reported to ReplacementServer at once. Start-up is also checked to register the
 * device's instance token with the server.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.gcm._GcmListenerService;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Delivers a push message to the listener service. */
    private void deliver(String message, String notificationId) {
        // Waits after starting the service so its handling, and any report it sends, is done
        // before the assertions.
        app.startService(new Intent(app, _GcmListenerService.class).putExtra("message", message).putExtra("notification_id", notificationId));
        host.settle(1000);
    }

    @Test
    public void startRegistersTheDeviceAndATappedNotificationReportsItsOpening() throws Exception {
        User.start(host);
        // The sender id and scope the app registers with yield the token the server must now hold.
        String token = InstanceID.getInstance(app).getToken(AppConstants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertTrue(ReplacementServer.pushKeys().contains(token));

        // The app has no activity left: the message becomes a notification, whose tap starts the app again.
        host.close();
        deliver("New episodes of Deep Space", "n42");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(_GcmListenerService.NOTIFICATION_ID);
        assertEquals("New episodes of Deep Space", shadowOf(notification).getContentText());
        // Posting the notification reports nothing; only the tap counts as an opening.
        assertEquals(0, ReplacementServer.timesOpened("n42"));
        notification.contentIntent.send();
        host.settle(3000);
        // SyncActivity, started again by the tap, reports the opening it was started for.
        assertEquals(1, ReplacementServer.timesOpened("n42"));
    }

    @Test
    public void aMessageWhileTheAppIsInFrontIsShownAtOnceAndReportedOpened() throws Exception {
        User.start(host);
        deliver("Live now", "n7");
        assertTrue(host.texts().toString(), host.texts().contains("Live now"));
        // In front, the message counts as opened as soon as it is shown, without any tap.
        assertEquals(1, ReplacementServer.timesOpened("n7"));
    }

    @Test
    public void aMessageWhileTheUserIsInAnotherAppBecomesANotification() throws Exception {
        User.start(host);
        // Leaves the app's activity in place but behind another app, unlike close in the first
        // test; the message still becomes a notification.
        host.toOtherApp();
        deliver("Live now", "n8");
        assertEquals(0, ReplacementServer.timesOpened("n8"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(_GcmListenerService.NOTIFICATION_ID);
        assertEquals("Live now", shadowOf(notification).getContentText());
    }
}
