/*
 * Callbacks for PIN creation: the entered PIN when confirmed, or a cancel signal.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_Pin_Create {

    void onPinOk(String pin);

    void onCancel();
}
