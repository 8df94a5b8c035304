/*
 * Callbacks for a chosen search result, either a Show or a Clip, each with its list position.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Clip;
import nat.geo.svod.model.Show;

public interface Listener_Search_Content_Selected {

    void onShowSelected(Show show, int position);

    void onClipSelected(Clip clip, int position);
}
