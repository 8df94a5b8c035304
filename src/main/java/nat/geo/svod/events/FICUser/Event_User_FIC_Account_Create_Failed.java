/*
 * Constructed with no arguments; its package-private token field starts as null.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Account_Create_Failed {

    String token;

    public Event_User_FIC_Account_Create_Failed() {
    }
}
