/*
 * Keeps the signed-in session state in one lazily created holder reached through static methods:
 * the account, active profile and region, plus cached stored-info, IDPS and Akamai helpers. Stored
 * info and IDPS load from storage on first access and are dropped whenever the account changes, so
 * the next getter reloads them. refreshAccount merges a server copy of the same account; on any
 * mismatch it logs out and restarts the app. The region and the profile-dialog flag are also saved
 * in the default SharedPreferences.
 */
package nat.geo.svod.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Refresh;
import nat.geo.svod.model.Region;
import nat.geo.svod.model.akamai.AkamaiAuthManager;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.AccountStoredInfo;
import nat.geo.svod.model.user.IDPSProvider;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.generic.BusProvider;

public class _Current {
    private static _Current instanceObj;

    private static _Current instance() {
        if (instanceObj == null) instanceObj = new _Current();
        return instanceObj;
    }

    /**
     * Removes persisted IDPS and account data first, then clears the profile and account.
     * setAccount(null) also drops the cached providers.
     */
    public static void logout() {
        IDPSProvider.remove();
        AccountStoredInfo.remove();
        setProfile(null);
        setAccount(null);
    }

    /**
     * This flag is static, outside the holder, and setAccount resets it to false for each new
     * account.
     */
    public static boolean hasDisplayedProfileDialog = false;

    public static AccountStoredInfo getAccountStoredInfo() {
        // Built once and loaded from storage, then reused until setAccount clears it.
        if (instance().accountStoredInfo == null) {
            instance().accountStoredInfo = new AccountStoredInfo();
            instance().accountStoredInfo.load();
        }
        return instance().accountStoredInfo;
    }
    private AccountStoredInfo accountStoredInfo;

    public static AkamaiAuthManager getAkamaiAuthManager() {
        if (instance().akamaiAuthManager == null) {
            instance().akamaiAuthManager = new AkamaiAuthManager();
        }
        return instance().akamaiAuthManager;
    }
    private AkamaiAuthManager akamaiAuthManager;

    public static IDPSProvider getIDPSProvider() {
        if (instance().idpsProvider == null) {
            instance().idpsProvider = new IDPSProvider();
            instance().idpsProvider.load();
        }
        return instance().idpsProvider;
    }
    private IDPSProvider idpsProvider;

    public static Account getAccount() {
        return instance().account;
    }

    public static void setAccount(Account account) {
        // Dropping both caches forces a reload for the new account, or leaves them empty after
        // logout.
        instance().accountStoredInfo = null;
        instance().idpsProvider = null;

        if (account == null) instance().account = null;
        else {
            instance().getAccountStoredInfo();
            instance().getIDPSProvider();

            instance().account = account;
            if (instance().getAccountStoredInfo() != null) {
                // The account type comes from the stored info and overrides whatever the passed
                // account held.
                instance().account.type = instance().accountStoredInfo.getType();
            }

            // A new account starts with no active profile, and the profile dialog is allowed
            // again.
            if (instance().getProfile() != null)
                instance().setProfile(null);
            instance().hasDisplayedProfileDialog = false;

        }
    }
    private Account account;

    public static void refreshAccount(Account account) {
        // A null account, no current account or a different id means the accounts cannot be
        // merged, so the session is wiped and the app restarted.
        if (account == null || instance().account == null || instance().account.id != account.id) {
            logout();
            AppMethods.restartApp(AppManager.getContext());

        } else {

            // The profile list is replaced by a new list copied from the refreshed account.
            instance().account.profiles = new ArrayList<>();
            instance().account.profiles.addAll(account.profiles);

            //profile not found in refreshed account - fall back to the main profile
            if (instance().getProfile() != null) {
                // If the active profile is gone, the main profile becomes active; otherwise the
                // active profile is updated in place from the new data.
                Profile p = instance().account.getProfileById(instance().getProfile().id);
                if (p == null) instance().setProfile(instance().account.getProfileMain());
                else instance().getProfile().refreshData(p);

                // The active profile's email-verified flag is copied onto its entry in the new
                // list, so the refresh does not reset it.
                p = instance().account.getProfileById(instance().getProfile().id);
                p.isEmailVerified = instance().getProfile().isEmailVerified;
            }

            BusProvider.getInstance().post(new Event_User_FIC_Account_Refresh());
        }
    }

    public static Profile getProfile() {
        return instance().profile;
    }

    public static void setProfile(Profile profile) {
        instance().profile = profile;
    }
    private Profile profile;

    public static Region getRegion() {
        return instance().region;
    }

    /**
     * region must not be null. Its url code is stored under countryUrl, written synchronously by
     * commit, and the locale is then reapplied.
     */
    public static void setCurrentRegion(Region region) {
        instance().region = region;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("countryUrl", region.urlCode);
        editor.commit();
        AppManager.forceLocale();
    }
    private Region region;

    public static boolean showCompleteProfileIncentiveOnStartup(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        // Defaults to true, so the dialog shows until it is turned off.
        return sharedPrefs.getBoolean("shared_key_user_show_profile_dialog", true);
    }

    public static void setCompleteProfileIncentiveOnStartup(boolean showDialog){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("shared_key_user_show_profile_dialog", showDialog);
        editor.apply();
    }
}
