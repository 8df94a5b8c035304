/*
 * Callback pair for profile verification: a bare success signal or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Profile_Verify {

    void listener_user_fic_profile_verify_success();

    void listener_user_fic_profile_verify_failed(String error);
}
