package nat.geo.svod;

import android.app.Application;

import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.generic.RequestManager;

/**
 * Readies the process-wide managers before any screen starts.
 */
public class SvodApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.init(this);
        RequestManager.getRequestQueue();
    }
}
