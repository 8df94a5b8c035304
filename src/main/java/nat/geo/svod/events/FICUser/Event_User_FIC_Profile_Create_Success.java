/*
 * Holds an int id from the constructor in a package-private field.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Create_Success {

    int id;

    public Event_User_FIC_Profile_Create_Success(int id) {
        this.id = id;
    }
}
