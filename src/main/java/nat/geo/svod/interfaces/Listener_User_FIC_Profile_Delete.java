/*
 * Callback pair for profile deletion: a bare success signal or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Profile_Delete {

    void listener_user_fic_profile_delete_success();

    void listener_user_fic_profile_delete_failed(String error);
}
