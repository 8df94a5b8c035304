/*
 * Stateless marker with an empty constructor and no fields at all.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Avatar_Failed {

    public Event_User_FIC_Profile_Avatar_Failed() {

    }
}
