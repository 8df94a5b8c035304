/*
 * Callbacks for PIN verification: a signal when the PIN is accepted, or a cancel signal.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_Pin_Verify {

    void onPinOk();

    void onCancel();
}
