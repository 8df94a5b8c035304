package nat.geo.svod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import nat.geo.svod.interfaces.Listener_GeoLocation_Loader;
import nat.geo.svod.interfaces.Listener_Launch_Loader;
import nat.geo.svod.interfaces.Listener_Providers_Load;
import nat.geo.svod.loader.GeoLocationLoader;
import nat.geo.svod.loader.LaunchLoader;
import nat.geo.svod.loader.ProvidersLoader;
import nat.geo.svod.model.GeoLocation;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.gcm.GCMManager;
import nat.geo.svod.util.gcm.RegistrationIntentService;
import nat.geo.svod.util.generic.RequestManager;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.AlertView;

/**
 * Startup screen that settles the region, then waits for the launch and providers loaders to both
 * succeed before moving on to UserAutoLoginActivity.
 */
public class SyncActivity extends _BaseActivity implements Listener_GeoLocation_Loader, Listener_Launch_Loader, Listener_Providers_Load {
    private AlertView alertView;
    private ProgressBar progressBar;
    public int successCallbacks = 0;

    /**
     * Equals the number of success callbacks, onLaunchLoaded and listener_providers_load_success.
     * A loader added to startSyncing needs this raised to match.
     */
    private final int CALLBACKS_REQUIRED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        successCallbacks = 0;

        loadBaseLayout(R.layout.activity_sync);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        alertView = (AlertView) findViewById(R.id.alertView);

        checkRegion();
    }

    /* Region Check */
    private void checkRegion() {
        alertView.hide();
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String savedRegionUrl = preferences.getString("countryUrl", "");

        // The geolocation request is skipped only when a saved region URL exists and matches the
        // current region code, ignoring case. An empty saved value or no current region always
        // goes to the server.
        if (!TextUtils.isEmpty(savedRegionUrl) && _Current.getRegion() != null && savedRegionUrl.equalsIgnoreCase(_Current.getRegion().urlCode)) {
            //region is same as before, start the sync.
            startSyncing();
        } else {
            //must get geolocation from server.
            GeoLocationLoader.start(this);
        }
    }

    private void startSyncing() {
        alertView.hide();
        progressBar.setVisibility(View.VISIBLE);

        checkGCM();

        GoogleTracker.disposeTracker();

        // The count restarts with both loaders, so a retry after one failed counts from zero. A
        // success left over from the earlier attempt cannot complete the sync.
        successCallbacks = 0;

        LaunchLoader.start(this);
        RequestManager.getRequestQueue().cancelAll("request_providers_tag");
        new ProvidersLoader(this).start();
    }

    private void redirectToUserAutoLogin() {
        startActivity(new Intent(this, UserAutoLoginActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void redirectToRegionSelection() {
        startActivity(new Intent(this, RegionsBaseActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    public void addFinishedCallback() {
        successCallbacks++;
        Log.e("SyncActivity", "Callbacks success " + successCallbacks + "/" + CALLBACKS_REQUIRED);
        // Equality rather than >= makes the redirect fire once.
        if (successCallbacks == CALLBACKS_REQUIRED) {
            redirectToUserAutoLogin();
        }
    }
    /* Region Check Complete */

    @Override
    public void onGeoLocationLoaded(GeoLocation geoLocation) {
        // A false result sends the user to choose a region by hand instead of syncing.
        if (!geoLocation.setCurrentRegion()) {
            redirectToRegionSelection();
        } else {
            startSyncing();
        }
    }

    @Override
    public void onGeoLocationFailed(String errorMessage) {
        // Geolocation failed before any sync began, so retry repeats the whole region check.
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegion();
            }
        });

        progressBar.setVisibility(View.GONE);
        alertView.show(TranslationManager.getTString(R.string.connection_error));
    }

    @Override
    public void onLaunchLoaded() {
        addFinishedCallback();
    }

    @Override
    public void onLaunchFailed(String errorMessage) {
        // Retry restarts both loaders, not only the one that failed.
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncing();
            }
        });

        progressBar.setVisibility(View.GONE);
        alertView.show(TranslationManager.getTString(R.string.connection_error));
    }

    @Override
    public void listener_providers_load_success() {
        addFinishedCallback();
    }

    @Override
    public void listener_providers_load_failed(String message) {
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncing();
            }
        });

        progressBar.setVisibility(View.GONE);
        alertView.show(TranslationManager.getTString(R.string.connection_error));
    }

    /* GCM Notification stuff starts here */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public void checkGCM() {
        // An open is reported only when the launch intent carries a non-empty notificationId
        // extra. This runs on every startSyncing call, retries included.
        if(getIntent().getExtras() != null && getIntent().hasExtra("notificationId") && !TextUtils.isEmpty(getIntent().getExtras().getString("notificationId"))) {
            Log.e("opened notification", getIntent().getExtras().getString("notificationId"));

            // Call notification open
            GCMManager.Notification_Opened notification_open = new GCMManager().new Notification_Opened();
            notification_open.startRequest(getIntent().getExtras().getString("notificationId"));
        }

        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false, so the registration service is not started.
        // Recoverable errors also show the Play Services resolution dialog.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("gcm", "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    /* GCM Notification stuff ends here */

}
