/*
 * Callback pair for the launch step: a bare success signal, or an error message on failure.
 */
package nat.geo.svod.interfaces;

public interface Listener_Launch_Loader {

    void onLaunchLoaded();

    void onLaunchFailed(String error);
}
