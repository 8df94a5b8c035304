/*
 * Callback pair for profile editing: a bare success signal or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Profile_Edit {

    void listener_user_fic_profile_edit_success();

    void listener_user_fic_profile_edit_failed(String error);
}
