/*
 * Empty marker type with no fields and a blank constructor body.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Account_Refresh {

    public Event_User_FIC_Account_Refresh() {

    }
}
