/*
 * Represents an identity provider by its name and logo URL. Whenever the name is set, it is
 * resolved through AppData into an app Provider. Only name and logo are persisted in the default
 * SharedPreferences: save writes them, load rereads them and repeats the lookup, and the static
 * remove deletes both keys.
 */
package nat.geo.svod.model.user;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nat.geo.svod.model.Provider;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;

public class IDPSProvider {
    private String name;
    private String logoUrl;
    private Provider ficProvider;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Provider getFICProvider() {
        return this.ficProvider;
    }

    public IDPSProvider() {

    }

    public IDPSProvider(String idpsName, String idpsLogo) {
        this.name = idpsName;
        this.logoUrl = idpsLogo;
        // The name serves as the provider code, so the result depends on which providers AppData
        // has loaded.
        this.ficProvider = AppData.getProviderByCode(this.name);
    }

    public void load() {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
            // Missing keys give null, and the provider lookup below then runs with a null code.
            this.name = sharedPrefs.getString(AppConstantsUser.SHARED_KEY_USER_IDPS_NAME, null);
            this.logoUrl = sharedPrefs.getString(AppConstantsUser.SHARED_KEY_USER_IDPS_LOGO, null);
            // The provider itself is never stored, so it is recomputed from the name. Any
            // exception is swallowed, and fields assigned before it stay replaced.
            this.ficProvider = AppData.getProviderByCode(this.name);
        } catch (Exception ex) {
        }
    }

    public void save() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(AppConstantsUser.SHARED_KEY_USER_IDPS_NAME, this.name);
        editor.putString(AppConstantsUser.SHARED_KEY_USER_IDPS_LOGO, this.logoUrl);
        // apply writes asynchronously, so the values may not be persisted when save returns.
        editor.apply();
    }

    public static void remove() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(AppConstantsUser.SHARED_KEY_USER_IDPS_LOGO);
        editor.remove(AppConstantsUser.SHARED_KEY_USER_IDPS_NAME);
        editor.apply();
    }
}
