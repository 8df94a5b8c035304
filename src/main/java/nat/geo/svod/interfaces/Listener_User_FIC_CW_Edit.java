/*
 * Three argument-less callbacks for an edit prompt: yes, no and delete.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_FIC_CW_Edit {

    void onYes();

    void onNo();

    void onDelete();
}
