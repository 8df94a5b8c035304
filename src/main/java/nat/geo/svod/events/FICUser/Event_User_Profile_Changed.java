/*
 * Wraps a Profile in a public newProfile field assigned from the constructor argument.
 */
package nat.geo.svod.events.FICUser;

import nat.geo.svod.model.user.Profile;

public class Event_User_Profile_Changed {

    public Profile newProfile;

    public Event_User_Profile_Changed(Profile newProfile) {
        this.newProfile = newProfile;
    }
}
