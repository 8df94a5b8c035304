/*
 * No fields and a blank constructor, so the type itself is the only information.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Delete_Success {

    public Event_User_FIC_Profile_Delete_Success() {

    }
}
