/*
 * Callback pair for a profile avatar: the avatar as an FICBaseImage on success, or an error
 * message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.FICBaseImage;

public interface Listener_User_FIC_Profile_Avatar {

    void listener_user_fic_profile_avatar_success(FICBaseImage avatar);

    void listener_user_fic_profile_avatar_failed(String error);
}
