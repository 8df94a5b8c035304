/*
 * Callback pair for a channel token request: the raw response string or an error message.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_Akamai_Channel_Token {

    void success(String response);

    void failed(String error);
}
