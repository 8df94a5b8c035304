/*
 * Holds a public message string; the no-argument constructor leaves it null.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_PIN_Failed {

    public String message;

    public Event_User_PIN_Failed(String message) {
        this.message = message;
    }

    public Event_User_PIN_Failed() {
    }
}
