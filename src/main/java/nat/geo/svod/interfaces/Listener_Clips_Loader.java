/*
 * Callback pair delivering a list of clips, or an error message on failure.
 */
package nat.geo.svod.interfaces;

import java.util.ArrayList;

import nat.geo.svod.model.Clip;

public interface Listener_Clips_Loader {

    void onClipsLoaded(ArrayList<Clip> clips);

    void onClipsFailed(String error);
}
