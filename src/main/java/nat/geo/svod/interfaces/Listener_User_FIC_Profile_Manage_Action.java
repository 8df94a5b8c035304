/*
 * Requests from a profile-management view: delete or edit the profile at an index, or add a new
 * profile.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_Profile_Manage_Action {

    void listener_user_fic_profile_delete_request(int index);

    void listener_user_fic_profile_edit_request(int index);

    void listener_user_fic_profile_add_request();
}
