/*
 * Callback pair for loading one episode: an Episode on success or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Episode;

public interface Listener_Episode_Details_Loader {

    void onEpisodeDetailsLoaded(Episode episode);

    void onEpisodeDetailsFailed(String error);
}
