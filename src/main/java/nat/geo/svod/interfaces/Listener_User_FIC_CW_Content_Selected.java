/*
 * Callbacks for an episode list: an Episode chosen by index, or notice that the list is now empty.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Episode;

public interface Listener_User_FIC_CW_Content_Selected {

    void onEpisodeSelected(Episode item, int index);

    void onListEmpty();
}
