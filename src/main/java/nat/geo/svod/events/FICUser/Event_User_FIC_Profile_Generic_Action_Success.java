/*
 * Stores a public showMessage flag and, as a side effect of construction, starts a Load request on
 * a new ProfileActivityServerManager with the current account and profile ids and the given load
 * type. No request is made unless both the current account and the current profile are non-null.
 */
package nat.geo.svod.events.FICUser;

import nat.geo.svod.loader.user.ProfileActivityServerManager;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util._Current;

public class Event_User_FIC_Profile_Generic_Action_Success {

    public boolean showMessage;

    public Event_User_FIC_Profile_Generic_Action_Success( boolean showMessage, AppConstantsUser.ProfileLoadType profileLoadType) {
        this.showMessage = showMessage;

        // Reload the current profile's activity after a successful action
        if (_Current.getAccount() != null && _Current.getProfile() != null) {
            new ProfileActivityServerManager().new Load(null, true, profileLoadType)
                    .startRequest(_Current.getAccount().id, _Current.getProfile().id);
        }
    }
}
