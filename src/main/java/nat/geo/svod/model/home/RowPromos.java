/*
 * A home row carrying a list of promos under its type and title.
 */
package nat.geo.svod.model.home;

import java.util.ArrayList;

import nat.geo.svod.util.AppConstants;

public class RowPromos extends RowGeneric {
    public ArrayList<Promo> items;

    public RowPromos(AppConstants.HomeRowType type, String title, ArrayList<Promo> items) {
        super(type, title);
        this.items = items;
    }
}
