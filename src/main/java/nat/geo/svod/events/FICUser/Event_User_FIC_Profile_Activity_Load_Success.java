/*
 * Pairs a ProfileActivity result with an AppConstantsUser.ProfileLoadType value; both are public
 * fields set by the constructor, so a reader can branch on the load type.
 */
package nat.geo.svod.events.FICUser;

import nat.geo.svod.model.user.ProfileActivity;
import nat.geo.svod.util.AppConstantsUser;

public class Event_User_FIC_Profile_Activity_Load_Success {

    public ProfileActivity result;
    public AppConstantsUser.ProfileLoadType profileLoadType;

    public Event_User_FIC_Profile_Activity_Load_Success(ProfileActivity result, AppConstantsUser.ProfileLoadType profileLoadType) {
        this.result = result;
        this.profileLoadType = profileLoadType;
    }
}
