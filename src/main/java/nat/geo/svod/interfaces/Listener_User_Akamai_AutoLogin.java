/*
 * Callback pair for automatic login: no payload on success, an error message on failure.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_Akamai_AutoLogin {

    void listener_user_akamai_autoLogin_success();

    void listener_user_akamai_autoLogin_failed(String error);
}
