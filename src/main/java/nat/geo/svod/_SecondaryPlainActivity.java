/*
 * Base activity for screens with a toolbar and a back arrow but no drawer. onCreate loads
 * activity_secondary_plain and installs the toolbar. Subclasses then fill the stub through
 * loadLayout and set the custom title view. The search action from menu_main stays visible only on
 * the favourites and continue-watching screens.
 */
package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import nat.geo.svod.util.AppManager;
import nat.geo.svod.widget.controls.TextViewCustom;

public class _SecondaryPlainActivity extends _BaseActivity {

    private Toolbar toolbar;
    private TextViewCustom toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.loadBaseLayout(R.layout.activity_secondary_plain);

        toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set straight on the action bar because there is no drawer toggle here to supply the
        // icon.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_arrow));
        // Blanks the built-in title so only the custom toolbarTitle view shows text.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, so the check is repeated after each
        // invalidateOptionsMenu call.
        if (!(this instanceof UserFavouritesActivity) && !(this instanceof UserContinueWatchingActivity))
            menu.findItem(R.id.menu_search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Back navigation returns false at once, skipping the superclass handler.
            return false;

        } else if (item.getItemId() == R.id.menu_search) {
            // The intent starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK
            // is set; after starting, the item still goes on to the superclass handler.
            Intent intent = new Intent(AppManager.getContext(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppManager.getContext().startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    public void setTitleForToolbar(String title) {
        if (toolbarTitle == null) {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }
        toolbarTitle.setTText(title);
        // A null or empty title hides the view.
        toolbarTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void hideTitleForToolbar() {
        if (toolbarTitle == null)
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.GONE);
    }

    public void hideToolbarActions() {
        // Only asks the system to rebuild the options menu, which runs onCreateOptionsMenu and
        // onPrepareOptionsMenu again.
        invalidateOptionsMenu();
    }

    public void loadLayout(int layoutToInflate) {
        // Inflating removes the stub from the hierarchy, so this works once per activity instance.
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutToInflate);
        stub.inflate();
    }

}
