/*
 * Callback pair for loading one show: a Show on success or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Show;

public interface Listener_Show_Details_Loader {

    void onShowDetailsLoaded(Show show);

    void onShowDetailsFailed(String error);
}
