/*
 * Shows the current profile's favourite shows in a grid and lets the user switch the grid into an
 * edit mode. onCreate builds the adapter with this activity as its selection listener. onResume
 * fills the adapter from the profile's favourites and re-applies any edit mode restored from saved
 * state. toggleEditMode keeps the flag, the menu title, the edit bar and the adapter's edit state
 * in step, and both the Done text and the toolbar item go through it.
 */
package nat.geo.svod;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import nat.geo.svod.adapters.Favourites.FavouritesEditAdapter;
import nat.geo.svod.interfaces.Listener_User_FIC_Favourites_Content_Selected;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RecyclerViewGrid;
import nat.geo.svod.widget.controls.RefreshProgressBar;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserFavouritesActivity extends _SecondaryPlainActivity implements Listener_User_FIC_Favourites_Content_Selected {
    /**
     * Survives recreation through the "editFavourites" bundle key; while true the adapter is in
     * edit mode and the edit bar is visible.
     */
    private boolean isInEditMode = false;

    private GridLayoutManager manager;
    private FavouritesEditAdapter adapter;

    private RefreshProgressBar refreshBar;
    private RecyclerViewGrid gridView;
    private RelativeLayout editBar;
    private TextViewCustom doneTextView;

    // ACTIVITY *******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideToolbarActions();
        this.setTitleForToolbar(TranslationManager.getTString(R.string.favouritesActivityTitle));
        loadLayout(R.layout.activity_user_favourites);

        // Find All Views
        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid) findViewById(R.id.gridView);
        editBar = (RelativeLayout) findViewById(R.id.editBar);
        doneTextView = (TextViewCustom) findViewById(R.id.doneTextView);

        // The Done text in the edit bar leaves edit mode the same way the toolbar item does.
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });

        if (savedInstanceState != null) {
            isInEditMode = savedInstanceState.getBoolean("editFavourites", false);
        }
        adapter = new FavouritesEditAdapter(getApplicationContext());
        adapter.setListener(this);

        // Only the adapter is switched here; the edit bar stays hidden until onResume runs
        // toggleEditMode again.
        if (isInEditMode) adapter.enableEdit();
        gridView.setAdapter(adapter);
        // The progress bar stays up until setDetails hides it in onResume, when the favourites are
        // handed to the adapter.
        refreshBar.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editFavourites", isInEditMode);
    }

    // TOOLBAR ********************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_favourites, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_edit);
        // Runs after each invalidateOptionsMenu call from toggleEditMode, so the item reads Done
        // while editing and Edit otherwise.
        item.setTitle(TranslationManager.getTString(isInEditMode ? R.string.done : R.string.edit));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // With no favourites, entering edit mode is refused with a toast, but leaving it is
            // still allowed so an emptied list can exit edit mode.
            if (adapter.getItemCount() == 0 && !isInEditMode) {
                showToastError(TranslationManager.getTString(R.string.edit_not_available));
            } else {
                final boolean isInDeleteMode = toggleEditMode();
                // Uses the state toggleEditMode actually settled on, which can be false even when
                // entering was requested.
                item.setTitle(TranslationManager.getTString(isInDeleteMode ? R.string.done : R.string.edit));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // LIFE CYCLE *****************************************************************************
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes to the favourites made while away show
        // up here.
        this.setDetails();
        if (isInEditMode) {
            // The flag is cleared first so the toggle flips it back to true and takes the entering
            // branch, showing the edit bar on the fresh views; with an empty list it ends in
            // normal mode instead.
            isInEditMode = false;
            this.toggleEditMode();
        }
    }

    // METHODS ********************************************************************************
    private void setDetails() {
        refreshBar.hide();
        adapter.setItemsList(_Current.getProfile().getProfileActivity().favorites);
    }

    public boolean toggleEditMode() {
        isInEditMode = !isInEditMode;
        invalidateOptionsMenu();

        // Edit mode is entered only with at least one item; otherwise the flag is forced back to
        // false, so for an empty list a request to edit takes the else branch and sends a save
        // event.
        if (isInEditMode && adapter.getItemCount() != 0) {
            trackEdit();
            editBar.setVisibility(View.VISIBLE);
            adapter.enableEdit();
            isInEditMode = true;
        } else {
            trackSave();
            editBar.setVisibility(View.GONE);
            adapter.disableEdit();
            isInEditMode = false;
        }
        return isInEditMode;
    }

    private void trackEdit() {
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Favorites_Edit", null, null, null,
                GoogleCustomDimen.buildCustomDimensions()
        );
    }

    private void trackSave() {
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Favorites_Save", null, null, null,
                GoogleCustomDimen.buildCustomDimensions()
        );
    }

    @Override
    public void onListEmpty() {

    }

    @Override
    public void onShowSelected(Show show, int position) {
        // The show id and title are sent as custom dimensions, with the content type fixed to SH,
        // before the details screen opens.
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Favorites_Item", null, null, null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, "" + show.id),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, "" + show.title),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "SH")
                )
        );
        super.openShowDetailsActivity(show);
    }


}
