/*
 * Callback pair for loading one clip: a Clip on success or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Clip;

public interface Listener_Clip_Details_Loader {

    void onClipDetailsLoaded(Clip clip);

    void onClipDetailsFailed(String error);
}
