/*
 * Callback reporting which Clip was chosen and its position in the list.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Clip;

public interface Listener_Clips_Content_Selected {

    void onClipSelected(Clip clip, int position);
}
