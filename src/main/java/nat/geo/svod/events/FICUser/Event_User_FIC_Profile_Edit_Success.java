/*
 * Data-free marker type with a no-argument constructor that does nothing.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Edit_Success {

    public Event_User_FIC_Profile_Edit_Success() {

    }
}
