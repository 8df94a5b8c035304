/*
 * No-argument type whose package-private token field is null after construction.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Account_Load_Failed {

    String token;

    public Event_User_FIC_Account_Load_Failed() {
    }
}
