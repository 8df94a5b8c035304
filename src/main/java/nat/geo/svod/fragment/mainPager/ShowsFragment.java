/*
 * Shows a grid of shows for a category id, genre id and title passed as fragment arguments, and
 * opens show details on tap. newInstance stores the three values in the arguments bundle, and
 * onCreate reads them back. onCreateView either restores the list saved under "saveShows" or shows
 * the progress bar and starts ShowsLoader with request parameters built from the two ids.
 * onShowsLoaded or onShowsFailed then hides the bar, but only the success path fills the adapter
 * and keeps the list, which onSaveInstanceState writes back when non-empty.
 */
package nat.geo.svod.fragment.mainPager;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.adapters.shows.ShowsAdapter;
import nat.geo.svod.fragment._BaseFragment;
import nat.geo.svod.interfaces.Listener_Shows_Content_Selected;
import nat.geo.svod.interfaces.Listener_Shows_Loader;
import nat.geo.svod.loader.ShowsLoader;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.widget.controls.RecyclerViewGrid;
import nat.geo.svod.widget.controls.RefreshProgressBar;

/**
 * Serves as the loader listener and the adapter's selection listener, so load results and taps
 * arrive on this instance.
 */
public class ShowsFragment extends _BaseFragment implements Listener_Shows_Loader, Listener_Shows_Content_Selected {

    /************************************************************************************
     *                        INIT
     ***********************************************************************************/
    private static String ARG_CATEGORY_KEY = "categoryId";
    /**
     * newInstance and onCreate share these keys; if they used different names, the values would
     * come back null.
     */
    private static String ARG_GENRE_KEY = "genreId";
    private static String ARG_TITLE_KEY = "title";

    private View rootView;

    //--> arrays
    private ArrayList<Show> shows;

    //--> third party
    private GridLayoutManager manager;

    //--> adapter
    private ShowsAdapter adapter;

    //--> user interface
    private RecyclerViewGrid gridView;
    private RefreshProgressBar refreshBar;

    //--> parameters
    private String categoryId;
    private String genreId;
    /**
     * title is used only as custom info in the analytics event.
     */
    private String title;

    /************************************************************************************
     *                        FRAGMENT
     ***********************************************************************************/
    public static ShowsFragment newInstance(String categoryId, String genreId, String title) {
        // The values go through the arguments bundle rather than fields, so they survive the
        // system recreating the fragment.
        ShowsFragment myFragment = new ShowsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_KEY, categoryId);
        args.putString(ARG_GENRE_KEY, genreId);
        args.putString(ARG_TITLE_KEY, title);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //--> get parameters
        if (getArguments() != null) {
            // Any of the three values is null when newInstance was given null for it.
            categoryId = getArguments().getString(ARG_CATEGORY_KEY);
            genreId = getArguments().getString(ARG_GENRE_KEY);
            title = getArguments().getString(ARG_TITLE_KEY);
        }
    }

    //--------------------------------------------------------------------------
    //-  fragment life cycle
    //--------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //--> create the fragment view
        rootView = inflater.inflate(R.layout.fragment_shows, container, false);

        //--> initialize the user interface
        refreshBar = (RefreshProgressBar)rootView.findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid)rootView.findViewById(R.id.gridView);

        //--> set the grid adapter
        adapter = new ShowsAdapter(getActivity().getApplicationContext());
        adapter.setListener(this);
        gridView.setAdapter(adapter);

        // A bundle without a saved list, which happens when the list was null or empty at save
        // time, leads to a fresh load just like a first creation.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("saveShows") == null) {
            //--> refresh the for the first time
            refreshBar.show();
            // The ids may be null or empty; ShowsLoader.getRequestParams decides how they become
            // request parameters.
            ShowsLoader.start(ShowsLoader.getRequestParams(categoryId, genreId), this);
        } else {
            //--> rebuild the fragment
            shows = savedInstanceState.getParcelableArrayList("saveShows");
            // The restored list is also kept in shows, so the next save writes it again instead of
            // forcing a new request.
            adapter.setItemsList(shows);
        }

        return rootView;
    }

    //--------------------------------------------------------------------------
    //-  fragment save instance state management
    //--------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //--> save the series in order not to request every time the resources
        if (shows != null && shows.size() != 0)
            outState.putParcelableArrayList("saveShows", shows);
    }

    /************************************************************************************
     *                        LISTENER
     ***********************************************************************************/
    @Override
    public void onShowSelected(Show show, int position) {
        //#---> Google Analytics
        String eventCategory = GoogleTracker.EventCategories.CATEGORY.getName();
        // The event category defaults to CATEGORY and changes only when categoryId is empty or
        // "-2". In that case an empty or "-2" genreId gives SHOWS, and any other genreId gives
        // GENRE. Example: categoryId "-2" with genreId "7" logs under GENRE, while categoryId "3"
        // logs under CATEGORY whatever genreId is.
        if (TextUtils.isEmpty(categoryId) || categoryId.equals(Integer.toString(-2))) {
            if (TextUtils.isEmpty(genreId) || genreId.equals(Integer.toString(-2)))
                eventCategory = GoogleTracker.EventCategories.SHOWS.getName();
            else
                eventCategory = GoogleTracker.EventCategories.GENRE.getName();
        }
        // The label uses the 1-based position, so the first item gives "Shows_Item_1".
        GoogleTracker.trackEvents(eventCategory, "Shows_Item_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, "" + show.id), new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, "" + show.title), new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficCustomInfo, title), new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "SH")));


        ((_BaseActivity)getActivity()).openShowDetailsActivity(show);
    }

    /************************************************************************************
     *                        LOADER
     ***********************************************************************************/
    @Override
    public void onShowsLoaded(ArrayList<Show> shows) {
        this.shows = shows;
        this.refreshBar.hide();
        adapter.setItemsList(shows);
    }
    @Override
    public void onShowsFailed(String message) {
        // On failure the adapter keeps its current items and shows stays as it was, so a
        // first-load failure leaves an empty grid.
        this.refreshBar.hide();
        Toast.makeText(AppManager.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
