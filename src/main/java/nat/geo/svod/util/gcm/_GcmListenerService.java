/*
 * Handles incoming GCM messages. When the app is in the foreground with the screen on, it reports
 * the open and shows a system-level alert dialog. Otherwise it posts a status-bar notification
 * whose tap restarts SyncActivity with the notification id.
 */
package nat.geo.svod.util.gcm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.gcm.GcmListenerService;

import nat.geo.svod.R;
import nat.geo.svod.SyncActivity;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.generic.TranslationManager;

public class _GcmListenerService extends GcmListenerService {

	private static final String TAG = "GcmListenerService";
	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
		// Either value is null when the payload lacks that key.
		String message = data.getString("message");
		String id = data.getString("notification_id");
		Log.d(TAG, "id: " + id);

		Log.d(TAG, "Message: " + message);

		// The app's own process tells whether it is in the foreground; the running tasks list the
		// app's own task even while another app is in front.
		ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
		// Fills in importance for this process only.
		ActivityManager.getMyMemoryState(appProcess);
		Log.d(TAG, "Importance: " + appProcess.importance);

		// The in-app alert needs both a foreground process and a lit screen.
		if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && AppMethods.isScreenOn(getApplicationContext()))
			showNotificationAlert(message, id);
		else
			sendNotification(message, id);
	}

	private void sendNotification(String msg, String id) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent(this, SyncActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Only the component of i is kept; the returned intent starts it as the root of a fresh
		// task, clearing any existing one.
		Intent mainIntent = IntentCompat.makeRestartActivityTask(i.getComponent());
		mainIntent.putExtra("notificationId", id);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// notificationId extra with the newest id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(TranslationManager.getTString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		builder.setContentIntent(contentIntent);

		Notification notification = builder.build();
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Auto-cancel removes the notification on tap, and the LED blinks 1000 ms on and 4000 ms
		// off.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = 0xff48cd78;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 4000;

		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	private void showNotificationAlert(final String message, final String id) {
		try {
			// The dialog needs a thread with a Looper, so this thread runs its own until the
			// dialog is dismissed.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();

					// The open is reported here only when an id came with the message.
					if (!TextUtils.isEmpty(id))
						new GCMManager().new Notification_Opened().startRequest(id);

					AlertDialog alertDialog = new AlertDialog.Builder(getApplicationContext())
							.setTitle(R.string.notification_received)
							.setMessage(message)
							.setIcon(R.drawable.ic_notification)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).create();
					// A system alert window lets the dialog appear from the application context
					// without an activity.
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// Quitting ends the Looper.loop call below and lets the thread finish.
							Looper.myLooper().quit();
						}
					});
					alertDialog.show();
					Looper.loop();
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
