/*
 * Callback pair for loading home content: a Home object on success or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.home.Home;

public interface Listener_Home_Loader {

    void onHomeLoaded(Home home);

    void onHomeFailed(String error);
}
