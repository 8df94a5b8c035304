/*
 * A home row carrying a list of episodes, under the row type and title it is given.
 */
package nat.geo.svod.model.home;

import java.util.ArrayList;

import nat.geo.svod.model.Episode;
import nat.geo.svod.util.AppConstants;

public class RowFreeEpisodes extends RowGeneric {
    public ArrayList<Episode> items;

    public RowFreeEpisodes(AppConstants.HomeRowType type, String title, ArrayList<Episode> items) {
        super(type, title);
        this.items = items;
    }
}
