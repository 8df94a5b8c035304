/*
 * Builds the user API endpoints under the server URL followed by /user, reusing
 * AppConstants.getServerUrl so that both classes follow the same server_url setting. It also
 * defines the preference keys and enums that the user features use. Every getter builds its string
 * afresh on each call.
 */
package nat.geo.svod.util;

/**
 * User API endpoints, preference keys and user enums. The URLs carry no query string, because the
 * signed requests append "?token=".
 */
public class AppConstantsUser {

    /**
     * Changing either key string makes values already saved under the old key unreachable.
     */
    public static final String SHARED_KEY_USER_IDPS_NAME = "shared_key_user_idps_name";
    public static final String SHARED_KEY_USER_IDPS_LOGO = "shared_key_user_idps_logo";

    private static String getUserUrl() {
        // With server URL S this gives S/user, so getPINCreateUrl returns S/user/pin/create.
        return AppConstants.getServerUrl() + "/user";
    }

    public static String getAccountCreateURL() { return getUserUrl() + "/account/create"; }

    public static String getAccountLoadURL() { return getUserUrl() + "/account/load"; }

    public static String getRegisterPurchaseUrl() { return getUserUrl() + "/account/purchase"; }

    public static String getViewCountURL() { return getUserUrl() + "/viewcount"; }

    public static String getPINCreateUrl() { return getUserUrl() + "/pin/create"; }

    public static String getPINEditUrl() { return getUserUrl() + "/pin/edit"; }

    public static String getPINResetUrl() { return getUserUrl() + "/pin/reset"; }

    public static String getProfileEmailVerifyURL() { return getUserUrl() + "/profile/email-verify"; }

    public static String getProfileVerifyURL() { return getUserUrl() + "/profile/verify"; }

    public static String getProfileAvatarURL() { return getUserUrl() + "/profile/avatar"; }

    public static String getProfileDeleteURL() { return getUserUrl() + "/profile/delete"; }

    public static String getProfileEditURL() { return getUserUrl() + "/profile/edit"; }

    public static String getProfileCreateURL() { return getUserUrl() + "/profile/create"; }

    public static String getProfileAddFavouriteURL() { return getUserUrl() + "/favourite/add"; }

    public static String getProfileRemoveFavouriteURL() { return getUserUrl() + "/favourite/remove"; }

    public static String getProfileAddCWURL() { return getUserUrl() + "/cw/add"; }

    public static String getProfileRemoveCWURL() { return getUserUrl() + "/cw/remove"; }

    public static String getProfileActivityURL() { return getUserUrl() + "/profile/activity"; }

    /**
     * Stored with toString and read back with valueOf.
     */
    public enum AccountType {
        /**
         * Renaming a constant makes valueOf throw IllegalArgumentException on a value stored under
         * the old name.
         */
        IDPS,
        PURCHASE
    }

    /**
     * name is the itemType sent to the user API.
     */
    public enum ProfileItemType {
        SHOW("show"),
        /**
         * The wire value differs from the constant name: EPISODE is sent as show-episode.
         */
        EPISODE("show-episode");

        public String name;

        ProfileItemType(String name) {
            this.name = name;
        }
    }

    public enum ProfileLoadType {
        ALL,
        FAVOURITE,
        CONTINUEWATCHING
    }
}
