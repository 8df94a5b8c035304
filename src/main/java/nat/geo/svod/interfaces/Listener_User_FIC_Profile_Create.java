/*
 * Callback pair for profile creation: the new profile id on success, or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Profile_Create {

    void listener_user_fic_profile_create_success(int profile_id);

    void listener_user_fic_profile_create_failed(String error);
}
