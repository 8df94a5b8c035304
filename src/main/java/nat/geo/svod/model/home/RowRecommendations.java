/*
 * A home row carrying a list of shows under the row type and title given.
 */
package nat.geo.svod.model.home;

import java.util.ArrayList;

import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;

public class RowRecommendations extends RowGeneric {
    public ArrayList<Show> items;

    public RowRecommendations(AppConstants.HomeRowType type, String title, ArrayList<Show> items) {
        super(type, title);
        this.items = items;
    }
}
