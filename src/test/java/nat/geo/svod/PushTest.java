package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.AppHost;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.gcm._GcmListenerService;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Delivers a push message to the listener service while the given activity is on top of the front task. */
    private void deliver(ComponentName top, String message, String notificationId) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.startService(new Intent(app, _GcmListenerService.class).putExtra("message", message).putExtra("notification_id", notificationId));
        host.settle(1000);
    }

    @Test
    public void startRegistersTheDeviceAndATappedNotificationReportsItsOpening() throws Exception {
        User.start(host);
        String token = InstanceID.getInstance(app).getToken(AppConstants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertTrue(ReplacementServer.pushKeys().contains(token));

        deliver(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"), "New episodes of Deep Space", "n42");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(_GcmListenerService.NOTIFICATION_ID);
        assertEquals("New episodes of Deep Space", shadowOf(notification).getContentText());
        assertEquals(0, ReplacementServer.timesOpened("n42"));
        notification.contentIntent.send();
        host.settle(3000);
        assertEquals(1, ReplacementServer.timesOpened("n42"));
    }

    @Test
    public void aMessageWhileTheAppIsInFrontIsShownAtOnceAndReportedOpened() throws Exception {
        User.start(host);
        deliver(new ComponentName(app, MainActivity.class), "Live now", "n7");
        assertTrue(host.texts().toString(), host.texts().contains("Live now"));
        assertEquals(1, ReplacementServer.timesOpened("n7"));
    }
}
