/*
 * Empty marker class carrying no data beyond its own type.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Delete_Failed {

    public Event_User_FIC_Profile_Delete_Failed() {

    }
}
