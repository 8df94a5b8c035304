/*
 * Callback pair for account creation: the new user id on success, or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Account_Create {

    void listener_user_fic_account_create_success(String userId);

    void listener_user_fic_account_create_failed(String error);
}
