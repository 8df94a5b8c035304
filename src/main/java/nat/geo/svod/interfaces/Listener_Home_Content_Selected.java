/*
 * Callbacks fired when an item of home content is chosen, one per kind: promo, continue-watching
 * episode, favourite show, recommended show, clip, free episode and show. Each gets the item with
 * its row and column index, and the show callback also carries its Category between the two
 * indexes.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.Category;
import nat.geo.svod.model.Clip;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.home.Promo;

public interface Listener_Home_Content_Selected {
    void onPromoSelected(Promo item, int rowIndex, int columnIndex);

    void onContinueWatchingSelected(Episode item, int rowIndex, int columnIndex);

    void onFavoriteSelected(Show item, int rowIndex, int columnIndex);

    void onRecommendationSelected(Show item, int rowIndex, int columnIndex);

    void onClipSelected(Clip item, int rowIndex, int columnIndex);

    void onFreeEpisodeSelected(Episode item, int rowIndex, int columnIndex);

    void onShowSelected(Show item, int rowIndex, Category category, int columnIndex);
}
