/*
 * Stateless marker whose only constructor takes nothing and does nothing.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_PIN_Success {

    public Event_User_PIN_Success() {
    }
}
