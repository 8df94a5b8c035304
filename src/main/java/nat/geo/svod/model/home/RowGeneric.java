/*
 * Base home-list row holding a row type and title, which the typed rows extend with items.
 */
package nat.geo.svod.model.home;

import nat.geo.svod.util.AppConstants;

public class RowGeneric {
    public AppConstants.HomeRowType type;
    public String title;

    public RowGeneric(AppConstants.HomeRowType type, String title) {
        this.type = type;
        this.title = title;
    }
}
