/*
 * Stateless marker type with an empty constructor; instances carry no data.
 */
package nat.geo.svod.events.Akamai;

public class Event_User_Akamai_AutoLogin_Success {

    public Event_User_Akamai_AutoLogin_Success() {
    }
}
