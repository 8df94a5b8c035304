/*
 * Wraps a user id string passed to the constructor in a package-private field.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Account_Create_Success {

    String userId;

    public Event_User_FIC_Account_Create_Success(String userId) {
        this.userId = userId;
    }
}
