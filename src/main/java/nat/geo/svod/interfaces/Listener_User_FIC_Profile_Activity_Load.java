/*
 * Callback pair for loading profile activity: a ProfileActivity on success, or on failure an error
 * message together with whether the email is verified.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.user.ProfileActivity;

public interface Listener_User_FIC_Profile_Activity_Load {

    void listener_user_fic_profile_activity_load_success(ProfileActivity profileActivity);

    void listener_user_fic_profile_activity_load_failed(boolean isEmailVerified, String error);
}
