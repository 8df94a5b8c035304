/*
 * Callbacks for a favourites list: a Show chosen by index, or notice that the list is now empty.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Show;

public interface Listener_User_FIC_Favourites_Content_Selected {

    void onShowSelected(Show item, int index);

    void onListEmpty();
}
