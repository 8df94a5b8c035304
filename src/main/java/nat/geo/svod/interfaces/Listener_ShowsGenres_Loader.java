/*
 * Callback pair delivering a list of Show objects for genres, or an error message.
 */
package nat.geo.svod.interfaces;

import java.util.ArrayList;

import nat.geo.svod.model.Show;

public interface Listener_ShowsGenres_Loader {

    void onShowsGenresLoaded(ArrayList<Show> shows);

    void onShowsGenresFailed(String error);
}
