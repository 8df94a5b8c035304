/*
 * Holds a token string given at construction in a package-private field with no getter.
 */
package nat.geo.svod.events.Akamai;

public class Event_User_Akamai_ChannelToken_Success {

    String token;

    public Event_User_Akamai_ChannelToken_Success(String token) {
        this.token = token;
    }
}
