/*
 * Marker type holding nothing; its no-argument constructor is empty.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Avatar_Success {

    public Event_User_FIC_Profile_Avatar_Success() {

    }
}
