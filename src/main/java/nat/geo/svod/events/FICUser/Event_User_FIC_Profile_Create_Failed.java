/*
 * Created with no arguments, leaving its package-private token field null.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Create_Failed {

    String token;

    public Event_User_FIC_Profile_Create_Failed() {
    }
}
