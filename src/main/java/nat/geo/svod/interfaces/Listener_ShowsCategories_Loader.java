/*
 * Callback pair delivering a list of Show objects for categories, or an error message on failure.
 */
package nat.geo.svod.interfaces;

import java.util.ArrayList;

import nat.geo.svod.model.Show;

public interface Listener_ShowsCategories_Loader {

    void onShowsCategoriesLoaded(ArrayList<Show> shows);

    void onShowsCategoriesFailed(String error);
}
