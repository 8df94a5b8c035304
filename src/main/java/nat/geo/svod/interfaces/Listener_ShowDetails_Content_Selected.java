/*
 * Callbacks for the show-details view: a show chosen by row, an episode chosen by row and column,
 * and requests to share or favourite a show.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Show;

public interface Listener_ShowDetails_Content_Selected {
    void onShowSelected(Show item, int rowIndex);

    void onEpisodeSelected(Episode item, int rowIndex, int columnIndex);

    void onShowShare(Show item);

    void onShowFavourites(Show item);
}
