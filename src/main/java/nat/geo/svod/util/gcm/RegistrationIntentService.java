/*
 * On each intent, fetches the current GCM token and sends an update when it matches the stored
 * token, or a registration otherwise. It then stores the token.
 */
package nat.geo.svod.util.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppManager;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Locking the shared string constant serializes token handling within the process.
			synchronized (TAG) {
				InstanceID instanceID = InstanceID.getInstance(this);
				// getToken blocks on the network, which is acceptable on the IntentService worker
				// thread.
				String token = instanceID.getToken(AppConstants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				Log.e(TAG, "GCM Registration Token received");

				String registeredToken = AppManager.getGCMRegistrationId();

				// The match ignores case: an unchanged token updates the existing device record,
				// while a new or first token registers afresh.
				if (!registeredToken.isEmpty() && registeredToken.equalsIgnoreCase(token))
					updateGCM(token);
				else
					sendRegistrationToServer(token);

				// The token is stored once the request is queued, before the server has answered.
				AppManager.setGCMRegistrationId(token);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to complete token refresh", e);

		}
	}

	private void updateGCM(String registrationId) {

		int deviceId = AppManager.getPushNotificationsDeviceId();

		// -2 means no device id has been stored yet
		if (deviceId != -2)
			new GCMManager().new Update().startRequest(registrationId, deviceId);
		else
			sendRegistrationToServer(registrationId);
	}

	private void sendRegistrationToServer(String registrationId) {
		new GCMManager().new Register().startRequest(registrationId);
	}
}
