/*
 * Holds a message string set once at construction, with no other behavior.
 */
package nat.geo.svod.events.Akamai;

public class Event_User_Akamai_AutoLogin_Failed {

    String message;

    public Event_User_Akamai_AutoLogin_Failed(String message) {
        this.message = message;
    }
}
