/*
 * Callback pair for a search: a Search result on success or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Search;

public interface Listener_Search_Loader {

    void onSearchLoaded(Search search);

    void onSearchFailed(String error);
}
