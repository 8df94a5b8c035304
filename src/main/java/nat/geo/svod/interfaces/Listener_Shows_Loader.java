/*
 * Callback pair delivering a list of shows, or an error message on failure.
 */
package nat.geo.svod.interfaces;

import java.util.ArrayList;

import nat.geo.svod.model.Show;

public interface Listener_Shows_Loader {

    void onShowsLoaded(ArrayList<Show> shows);

    void onShowsFailed(String error);
}
