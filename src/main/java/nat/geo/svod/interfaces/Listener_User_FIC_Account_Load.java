/*
 * Callback pair for loading an account: the Account object on success, or an error message on
 * failure.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.user.Account;

public interface Listener_User_FIC_Account_Load {

    void listener_user_fic_account_load_success(Account account);

    void listener_user_fic_account_load_failed(String error);
}
