/*
 * Holds a message string assigned at construction, with no accessors or other logic.
 */
package nat.geo.svod.events.Akamai;

public class Event_User_Akamai_ChannelToken_Failed {

    String message;

    public Event_User_Akamai_ChannelToken_Failed(String message) {
        this.message = message;
    }
}
