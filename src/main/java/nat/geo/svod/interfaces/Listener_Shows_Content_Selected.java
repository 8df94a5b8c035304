/*
 * Callback reporting which Show was chosen and its position in the list.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Show;

public interface Listener_Shows_Content_Selected {

    void onShowSelected(Show show, int position);
}
