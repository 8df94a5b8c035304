/*
 * Holds the signed-in user's identifier, token, platform id, account type and numeric id, and
 * persists them in the app's default SharedPreferences under fixed keys. Instances are built from
 * explicit values, from a purchase, or empty and then filled by load. save writes all five values
 * and load reads them back. The static remove deletes those keys together with a profile-dialog
 * flag.
 */
package nat.geo.svod.model.user;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.purchase.Purchase;

public class AccountStoredInfo {

    /**
     * Only load assigns this, so a constructed instance keeps 0 and save writes 0.
     */
    private int ficId;
    private String userIdentifier;
    private String userToken;
    private String akamaiPlatformId;
    private AppConstantsUser.AccountType type;

    public int getFicId() {
        return ficId;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getUserToken() {
        return userToken;
    }

    public AppConstantsUser.AccountType getType() {
        return type;
    }

    public String getAkamaiPlatformId() {
        return akamaiPlatformId;
    }

    public AccountStoredInfo() {

    }

    public AccountStoredInfo(String userIdentifier, String userToken, String akamaiPlatformId, AppConstantsUser.AccountType type) {
        this.userIdentifier = userIdentifier;
        this.userToken = userToken;
        this.akamaiPlatformId = akamaiPlatformId;
        this.type = type;
    }

    /**
     * Only a purchase with SKU "natgeotvmonthly" fills fields: its token becomes the identifier,
     * its order id becomes the token, and the type becomes PURCHASE. A null or different purchase
     * leaves the fields unset.
     */
    public AccountStoredInfo(Purchase purchase) {
        if (purchase != null && purchase.getSku().equals("natgeotvmonthly")) {
            this.userIdentifier = purchase.getToken();
            this.userToken = purchase.getOrderId();
            type = AppConstantsUser.AccountType.PURCHASE;
        }
    }

    public void load() {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());

            // A missing key gives -2 for the id and null for each string.
            this.ficId = sharedPrefs.getInt("shared_key_user_fic_id", -2);
            this.userIdentifier = sharedPrefs.getString("shared_key_user_generic_identifier", null);
            this.userToken = sharedPrefs.getString("shared_key_user_token", null);
            this.akamaiPlatformId = sharedPrefs.getString("shared_key_user_akamai_platform", null);
            // valueOf throws for a missing or unknown name, and the empty catch swallows it. type
            // then keeps its earlier value, while the fields above are already replaced.
            this.type = AppConstantsUser.AccountType.valueOf(sharedPrefs.getString("shared_key_user_auth_type", null));
        } catch (Exception ex) {
        }
    }

    public void save() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("shared_key_user_fic_id", this.ficId);
        editor.putString("shared_key_user_generic_identifier", this.userIdentifier);
        editor.putString("shared_key_user_token", this.userToken);
        editor.putString("shared_key_user_akamai_platform", this.akamaiPlatformId);
        // type must be non-null here, or toString throws before anything is written.
        editor.putString("shared_key_user_auth_type", this.type.toString());
        // apply writes asynchronously, so the values may not be on disk when save returns.
        editor.apply();
    }

    public static void remove() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("shared_key_user_fic_id");
        editor.remove("shared_key_user_generic_identifier");
        editor.remove("shared_key_user_token");
        editor.remove("shared_key_user_akamai_platform");
        editor.remove("shared_key_user_auth_type");
        // Also clears the profile-dialog flag, which save never writes.
        editor.remove("shared_key_user_show_profile_dialog");
        editor.apply();
    }
}
