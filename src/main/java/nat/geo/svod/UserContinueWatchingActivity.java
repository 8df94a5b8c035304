/*
 * Screen that lists the current profile's continue-watching episodes in a grid, with an edit mode
 * toggled from a toolbar menu item or the done text. The mode flag survives recreation through the
 * saved instance state. It is applied to CWEditAdapter in onCreate and again in onResume, after
 * setDetails has refilled the adapter from _Current's profile. toggleEditMode keeps the flag, the
 * edit bar, the adapter and the menu title in step, and sends an analytics event on each change.
 * Picking an episode is tracked and then opens the video screen.
 */
package nat.geo.svod;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import nat.geo.svod.adapters.ContinueWatching.CWEditAdapter;
import nat.geo.svod.interfaces.Listener_User_FIC_CW_Content_Selected;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RecyclerViewGrid;
import nat.geo.svod.widget.controls.RefreshProgressBar;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserContinueWatchingActivity extends _SecondaryPlainActivity implements Listener_User_FIC_CW_Content_Selected {
    private RecyclerViewGrid gridView;
    private CWEditAdapter adapter;
	/**
	 * When true, the adapter is in edit mode and the edit bar is visible; the flag is saved under
	 * the key "editContinueWatching".
	 */
	private boolean isInEditMode = false;

    private GridLayoutManager manager;
    private RelativeLayout editBar;
    private TextViewCustom doneTextView;
    private RefreshProgressBar refreshBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideToolbarActions();
        super.setTitleForToolbar(TranslationManager.getTString(R.string.continueWatchingActivityTitle));
        loadLayout(R.layout.activity_user_continue_watching);

        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);

        gridView = (RecyclerViewGrid) findViewById(R.id.gridView);

        editBar = (RelativeLayout) findViewById(R.id.editBar);

        doneTextView = (TextViewCustom) findViewById(R.id.doneTextView);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        if (savedInstanceState != null) {
            isInEditMode = savedInstanceState.getBoolean("editContinueWatching", false);
        }

        adapter = new CWEditAdapter(getApplicationContext());
        adapter.setListener(this);

        if (isInEditMode) {
            // The restored state reaches the adapter before it is attached; edit bar visibility
            // waits until onResume.
            adapter.enableEdit();
        }

        gridView.setAdapter(adapter);

        // The spinner stays until setDetails hides it in onResume.
        refreshBar.show();
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editContinueWatching", isInEditMode);
    }

    /************** EDIT/ DONE MENU BUTTON ****************/
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_continue_watching, menu);
        return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_edit);
		// invalidateOptionsMenu in toggleEditMode leads here, so the title follows the flag:
		// "done" while editing and "edit" otherwise.
		item.setTitle(TranslationManager.getTString(isInEditMode ? R.string.done : R.string.edit));
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            // Entering edit mode is refused with a toast when the list is empty, while leaving
            // edit mode is allowed.
            if (adapter.getItemCount() == 0 && !isInEditMode) {
                showToastError(TranslationManager.getTString(R.string.edit_not_available));
                return true;
            }

			boolean isInDeleteMode = toggleEditMode();
			// Also sets the title straight from the returned state.
			item.setTitle(TranslationManager.getTString(isInDeleteMode ? R.string.done : R.string.edit));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        setDetails();
		
		// Clearing the flag and toggling brings edit mode back instead of leaving it. The toggle
		// flips false to true and re-applies the edit bar and adapter edit against the list just
		// loaded, or drops out if that list is now empty. It also sends the edit tracking event
		// again.
		if (isInEditMode) { //reset edit on back opening.
			isInEditMode = false;
			toggleEditMode();
		}
    }
    
	/*********************************** SHOW DATA *****************************************************/
    private void setDetails() {
		refreshBar.hide();
        // Re-read on every resume, so changes made on other screens show up here.
        adapter.setItemsList(_Current.getProfile().getProfileActivity().continueWatching);
    }
	
	public boolean toggleEditMode() {
		isInEditMode = !isInEditMode;
		invalidateOptionsMenu();

		// An empty adapter forces the off branch even when the flip turned editing on. For
		// example, with the flag false and 0 items, it flips to true, then resets to false with
		// trackSave.
		if (!isInEditMode || adapter.getItemCount() == 0) {
			trackSave();
			editBar.setVisibility(View.GONE);
			adapter.disableEdit();
            isInEditMode = false;
		} else {
			trackEdit();
			editBar.setVisibility(View.VISIBLE);
			adapter.enableEdit();
            isInEditMode = true;
		}

		// Returned so that the menu handler can set the item title.
		return isInEditMode;
	}

    private void trackEdit() {
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Continue_Watching_Edit",
                null,
                null,
                null,
                GoogleCustomDimen.buildCustomDimensions()
        );
    }

    private void trackSave() {
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Continue_Watching_Save",
                null,
                null,
                null,
                GoogleCustomDimen.buildCustomDimensions()
        );
    }

	@Override
    public void onEpisodeSelected(Episode episode, int position) {
        // Each custom dimension value is built with a "" prefix, which turns numbers and other
        // fields into strings.
        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Continue_Watching_Play",
                null,
                null,
                null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, "" + episode.showId),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, "" + episode.showTitle),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficSeasonNumber, "" + episode.seasonNumber),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficEpisodeName, "" + episode.title),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "EP")
                )
        );

        // Tracking runs first, then navigation to the episode's video screen.
        super.openVideoEpisodeActivity(episode);
    }

    @Override
	public void onListEmpty() {

	}
}
