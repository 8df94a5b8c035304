/*
 * Drawer screen below the main one: the home button goes back instead of opening the drawer, and
 * choosing a menu row passes that choice to MainActivity and finishes this screen.
 */
package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class _SecondaryActivity extends _DrawerActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        useBackIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDrawerItemSelected(int itemPosition) {
        super.onDrawerItemSelected(itemPosition);
        Intent intent = new Intent(this, MainActivity.class);
        // These flags bring an existing MainActivity to the front through onNewIntent, where the
        // extra selects the same row.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(NAVDRAWER_ITEM_EXTRA_KEY, itemPosition);
        startActivity(intent);
        finish();
    }
}
