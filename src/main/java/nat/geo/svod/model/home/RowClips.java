/*
 * A home row carrying a list of clips under its type and title.
 */
package nat.geo.svod.model.home;

import java.util.ArrayList;

import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;

public class RowClips extends RowGeneric {
    public ArrayList<Clip> items;

    public RowClips(AppConstants.HomeRowType type, String title, ArrayList<Clip> items) {
        super(type, title);
        this.items = items;
    }
}
