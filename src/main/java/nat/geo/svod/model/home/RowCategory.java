/*
 * A home row that carries a single category together with its shows.
 */
package nat.geo.svod.model.home;

import nat.geo.svod.util.AppConstants;

public class RowCategory extends RowGeneric {
    public HomeCategory item;

    public RowCategory(AppConstants.HomeRowType type, String title, HomeCategory item) {
        super(type, title);
        this.item = item;
    }
}
