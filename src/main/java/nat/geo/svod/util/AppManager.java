/*
 * Holds app-wide singletons and small persisted settings behind static accessors. init creates the
 * single instance, which keeps the given Context and a Facebook callback manager, and it also
 * fetches the FreeWheel ad manager. Most other methods go through getContext, so init must run
 * first. Settings live in the default SharedPreferences. The GCM registration ID is stored with
 * the app's version code, so an app update invalidates it.
 */
package nat.geo.svod.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.CallbackManager;

import java.util.Locale;
import java.util.TimeZone;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdManager;

public class AppManager {

    private static AppManager instance;

    //region INIT
    public static void init(Context context){

        // Only the first init creates the instance, and a Context passed to later calls is
        // ignored.
        if(instance == null) {
            instance = new AppManager(context);
        }

        // The ad manager is a static field, set once from the first context that reaches here.
        if(adManager == null) {
            adManager = AdManager.getInstance(context);
        }
    }

    private AppManager(Context context) {
        this.context = context;
        this.facebookCallback = CallbackManager.Factory.create();
    }

    private Context context;
    private CallbackManager facebookCallback;
    //endregion

    //region MANAGERS
    private static IAdManager adManager;
    public static IAdManager getAdManager() { return adManager; }

    /**
     * This dereferences the instance, so calling it before init throws a NullPointerException.
     */
    public static Context getContext(){ return instance.context; }

    public static CallbackManager getFacebookCallbackManager(){ return instance.facebookCallback; }
    //endregion

    //region GENERIC SETTINGS
    public static TimeZone getTimezone() {
        // TextUtils.isEmpty covers both null and "", so a country without a timezone falls back to
        // the device's default zone.
        return (TextUtils.isEmpty(AppData.getCountry().timezone)) ? TimeZone.getDefault() : TimeZone.getTimeZone(AppData.getCountry().timezone);
    }

    public static Locale getLocale(){
        return Locale.getDefault();
    }

    /**
     * Reapplies the current default locale to the app Resources configuration, so resources loaded
     * afterwards use it.
     */
    public static void forceLocale(){
        Locale locale = getLocale();

        if(locale != null) {
            Locale.setDefault(locale);
            Resources res = getContext().getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, null);
        }
    }
    public static void setSubtitlesEnabled(boolean subtitlesEnabled){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("subtitles_enabled", subtitlesEnabled);
        // apply saves in the background, but subtitlesAreEnabled sees the new value at once.
        editor.apply();
    }

    public static boolean subtitlesAreEnabled(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Subtitles are off until they are set.
        return sharedPrefs.getBoolean("subtitles_enabled", false);
    }

    private static final String CONFIG_PUSH_NOTIFICATION_DEVICE_ID = "push_notification_device_id";

    public static void setPushNotificationsDeviceId(int pushNotificationsDeviceId) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(CONFIG_PUSH_NOTIFICATION_DEVICE_ID, pushNotificationsDeviceId);
        editor.apply();
    }

    public static int getPushNotificationsDeviceId() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns -2 when no ID has been stored.
        return sharedPrefs.getInt(CONFIG_PUSH_NOTIFICATION_DEVICE_ID, -2);
    }

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static void setGCMRegistrationId(String regId){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The version code is saved with the ID so that getGCMRegistrationId can reject the ID
        // after an app update.
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public static String getGCMRegistrationId() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A stored ID is discarded when it was saved by a different app version
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    public static int getAppVersion() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped, so callers, including both GCM methods, see an
            // unchecked RuntimeException.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    //endregion
}
