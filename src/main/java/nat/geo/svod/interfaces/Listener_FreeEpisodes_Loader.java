/*
 * Callback pair delivering a list of free episodes, or an error message when loading fails.
 */
package nat.geo.svod.interfaces;

import java.util.ArrayList;

import nat.geo.svod.model.Episode;

public interface Listener_FreeEpisodes_Loader {

    void onFreeEpisodesLoaded(ArrayList<Episode> freeEpisodes);

    void onFreeEpisodesFailed(String error);
}
