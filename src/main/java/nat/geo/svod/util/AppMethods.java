/*
 * Each helper is a standalone static call over platform services or resources, and the helpers
 * share no state. The helpers that take no Context reach resources through AppManager's context or
 * TranslationManager. restartApp is the one that acts rather than reads: it replaces the current
 * task with SyncActivity.
 */
package nat.geo.svod.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;

import nat.geo.svod.R;
import nat.geo.svod.SyncActivity;
import nat.geo.svod.util.generic.TranslationManager;

/**
 * Static helpers shared by screens, loaders and the player.
 */
public class AppMethods {

    public static String getDefaultServerError() {
        return TranslationManager.getTString(R.string.connection_error);
    }

    /**
     * Age in whole years today; 0 when the birthdate is unknown.
     */
    public static int getAge(Date birthdate) {
        if (birthdate == null) return 0;
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthdate);
        Calendar now = Calendar.getInstance();
        // The year difference is reduced by one below if this year's birthday is still to come.
        // For someone born on day 200 of 1990, on day 150 of 2020 the result is 30 - 1 = 29.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /**
     * The screen size the app window does not get: x is the width of a navigation bar at the
     * right, y the height of one at the bottom.
     */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point appSize = new Point();
        Point realSize = new Point();
        display.getSize(appSize);
        display.getRealSize(realSize);
        // getRealSize includes the system decorations that getSize leaves out. A 1080x1920 display
        // whose app area is 1080x1794 gives (0, 126).
        return new Point(realSize.x - appSize.x, realSize.y - appSize.y);
    }

    public static int getStatusBarHeight() {
        Resources resources = AppManager.getContext().getResources();
        // Looked up by name among the platform's resources; an id of 0 means it was not found, and
        // the height is then 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getNetworkClass(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, both give unknown.
        if (info == null || !info.isConnected()) return "unknown";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Only mobile networks reach the switch. The subtypes not named below, such as UMTS and
        // HSPA, count as 3G, and only LTE counts as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return "3G";
        }
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * Starts the app again from the sync screen, in a new task.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, SyncActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the task's existing activities, so pressing
        // back from SyncActivity does not return to the old screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
