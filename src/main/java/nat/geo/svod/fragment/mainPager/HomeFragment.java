/*
 * Builds the home screen as a vertical list of rows from a Home object plus episode and show
 * lists, and turns taps into analytics events and screen openings. On first creation it starts
 * HomeLoader. For logged-out users with free episodes enabled, onHomeLoaded then starts
 * FreeEpisodesLoader; otherwise it goes straight to refreshUserData and setDetails. setDetails is
 * where rows are assembled, and it runs again on onResume and on profile-activity bus events once
 * home is set. Only home and the free episodes are saved; the personal lists are re-read from the
 * current profile.
 */
package nat.geo.svod.fragment.mainPager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.adapters.home.HomeAdapter;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Activity_Load_Success;
import nat.geo.svod.fragment._BaseFragment;
import nat.geo.svod.interfaces.Listener_FreeEpisodes_Loader;
import nat.geo.svod.interfaces.Listener_Home_Content_Selected;
import nat.geo.svod.interfaces.Listener_Home_Loader;
import nat.geo.svod.loader.FreeEpisodesLoader;
import nat.geo.svod.loader.HomeLoader;
import nat.geo.svod.model.Category;
import nat.geo.svod.model.Clip;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.GoogleCustomDimen.cdHit;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.home.Home;
import nat.geo.svod.model.home.HomeCategory;
import nat.geo.svod.model.home.Promo;
import nat.geo.svod.model.home.RowCategory;
import nat.geo.svod.model.home.RowClips;
import nat.geo.svod.model.home.RowContinueWatching;
import nat.geo.svod.model.home.RowFavorites;
import nat.geo.svod.model.home.RowFreeEpisodes;
import nat.geo.svod.model.home.RowGeneric;
import nat.geo.svod.model.home.RowPromos;
import nat.geo.svod.model.home.RowRecommendations;
import nat.geo.svod.util.AppConstants.HomeRowType;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util.GoogleTracker.EventCategories;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RecyclerViewList;
import nat.geo.svod.widget.controls.RefreshProgressBar;

/**
 * Implements both loader listeners and the row-selection listener, so loading results and
 * HomeAdapter taps all arrive on this instance.
 */
public class HomeFragment extends _BaseFragment implements Listener_Home_Loader, Listener_FreeEpisodes_Loader, Listener_Home_Content_Selected {

    /************************************************************************************
     *                        INIT
     ***********************************************************************************/
    private View rootView;

    //--> arrays
    private ArrayList<Episode> freeEpisodes;
    /**
     * These three lists are filled only by refreshUserData from the current profile and are never
     * saved, because they are read again before each rebuild.
     */
    private ArrayList<Episode> continueWatchings;
    private ArrayList<Show> favourites;
    private ArrayList<Show> recommendations;
    /**
     * Recreated from scratch by every setDetails call, never appended to across calls.
     */
    private ArrayList<RowGeneric> rows;

    //--> adapter
    private HomeAdapter adapter;

    //--> data
    private Home home;

    //--> user interface
    private RecyclerViewList listView;
    private RefreshProgressBar refreshBar;

    /************************************************************************************
     *                        FRAGMENT
     ***********************************************************************************/
    //--------------------------------------------------------------------------
    //-  fragment life cycle
    //--------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //--> create the fragment view
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //--> initialize the user interface
        refreshBar = (RefreshProgressBar)rootView.findViewById(R.id.refreshBar);
        listView = (RecyclerViewList)rootView.findViewById(R.id.listView);

        //--> set the recycler adapter
        adapter = new HomeAdapter(getActivity());
        // Taps on any row item come back through the Listener_Home_Content_Selected methods below.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Recreation with a saved Home skips both loaders. A bundle without one, for instance one
        // saved before loading finished, triggers a full reload.
        if (savedInstanceState == null || savedInstanceState.getParcelable("saveHome") == null) {
            //--> refresh the for the first time
            refreshBar.show();
            HomeLoader.start(this);
        } else {
            //--> rebuild the fragment
            if (savedInstanceState.getParcelable("saveHome") != null)
                home = savedInstanceState.getParcelable("saveHome");

            // No rows are built here, because onResume follows onCreateView and calls setDetails
            // now that home is set. A missing free-episode list just means that row is left out.
            if (savedInstanceState.getParcelableArrayList("saveFreeEpisodes") != null)
                freeEpisodes = savedInstanceState.getParcelableArrayList("saveFreeEpisodes");
        }

        return rootView;
    }

    /**
     * Rebuilds the whole row list from home and the current lists, hands it to the adapter and
     * hides the progress bar first. It needs home to be non-null; every caller either checks this
     * or has just set it. A row is added only when its list is non-null and non-empty. Example: a
     * logged-in user with promos, two favourites, two categories with shows and some clips gets
     * promos, favourites, category 1, category 2, clips.
     */
    private void setDetails() {
        this.refreshBar.hide();

        rows = new ArrayList<>();

        // Records whether clips were placed before the categories, so the final block adds them
        // after the categories only when the logged-out branch did not.
        boolean clipsAdded = false;

        // The promos row is built with an empty title, unlike the other rows.
        if (home.promos != null && home.promos.size() > 0)
            rows.add(new RowPromos(HomeRowType.PROMOS, "", home.promos));

        //--> not logged
        if (_Current.getAccount() == null) {
            //--> free episodes
            if (freeEpisodes != null && freeEpisodes.size() > 0)
                rows.add(new RowFreeEpisodes(HomeRowType.FREE_EPISODES, TranslationManager.getTString(R.string.home_freeEpisodesTitle), freeEpisodes));

            //--> clips
            if (home.clips != null && home.clips.size() > 0) {
                // For logged-out users, clips come right after free episodes and ahead of the
                // categories.
                rows.add(new RowClips(HomeRowType.CLIPS, TranslationManager.getTString(R.string.home_clipsTitle), home.clips));

                clipsAdded = true;
            }
        } else {
            //--> continue watching
            if (continueWatchings != null && continueWatchings.size() > 0)
                rows.add(new RowContinueWatching(HomeRowType.CONTINUE_WATCHING, TranslationManager.getTString(R.string.home_continueWatchingTitle), continueWatchings));

            //--> favorites
            if (favourites != null && favourites.size() > 0)
                rows.add(new RowFavorites(HomeRowType.FAVORITES, TranslationManager.getTString(R.string.home_favouritesTitle), favourites));

            //--> recommendations
            if (recommendations != null && recommendations.size() > 0)
                rows.add(new RowRecommendations(HomeRowType.RECOMMENDATIONS, TranslationManager.getTString(R.string.home_recommendationsTitle), recommendations));
        }

        //--> categories
        if (home.categories != null && home.categories.size() > 0) {
            // Adds one row per category in the order the Home object lists them; a category with
            // no shows adds nothing.
            for (HomeCategory homeCategory : home.categories) {
                if (homeCategory != null && homeCategory.shows.size() > 0)
                    rows.add(new RowCategory(HomeRowType.CATEGORIES, homeCategory.category.name, homeCategory));
            }
        }

        /**
         Show the clips row if it wasn't already added above
         */
        if (!clipsAdded) {
            // Logged-in users get the clips row here, after all categories. A logged-out user
            // reaches this only when clips is null or empty, so nothing is added.
            if (home.clips != null && home.clips.size() > 0)
                rows.add(new RowClips(HomeRowType.CLIPS, TranslationManager.getTString(R.string.home_clipsTitle), home.clips));
        }

        // The adapter gets a new list each time, replacing the earlier rows.
        adapter.setItemsList(rows);
    }

    /**
     * Clears the three personal lists, then refills them only when a profile with activity data
     * and a verified email exists. After logout, or with an unverified email, the personal rows
     * disappear on the next setDetails. The lists are taken by reference from the profile activity
     * object.
     */
    public void refreshUserData() {
        this.favourites = null;
        this.recommendations = null;
        this.continueWatchings = null;

        if (_Current.getProfile() != null && _Current.getProfile().getProfileActivity() != null && _Current.getProfile().isEmailVerified) {
            this.favourites = _Current.getProfile().getProfileActivity().favorites;
            this.recommendations = _Current.getProfile().getProfileActivity().recommendations;
            this.continueWatchings = _Current.getProfile().getProfileActivity().continueWatching;
        }
    }

    //--------------------------------------------------------------------------
    //-  fragment registration for the bus events
    //--------------------------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so profile-activity events reach this
        // fragment only while it is started; onResume covers changes made while it was stopped.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // home is null until the first load finishes, and setDetails needs it. On a restore home
        // is already set, so this is where the restored rows first appear.
        if (home != null) {
            this.refreshUserData();
            this.setDetails();

        }
    }

    //--------------------------------------------------------------------------
    //-  fragment save instance state management
    //--------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //--> data
        if (home != null)
            outState.putParcelable("saveHome", home);

        // An empty list is not saved, and the restore treats that the same as having no free
        // episodes.
        if (freeEpisodes != null && freeEpisodes.size() != 0)
            outState.putParcelableArrayList("saveFreeEpisodes", freeEpisodes);
    }

    //--------------------------------------------------------------------------
    //-  bus subscribe events
    //--------------------------------------------------------------------------
    @Subscribe
    public void onRefreshProfileActivitySuccess(Event_User_FIC_Profile_Activity_Load_Success event) {
        // Ignored before the first Home arrives, since the rows are built once it loads anyway.
        if (home != null) {
            refreshUserData();
            setDetails();

        }
    }

    /************************************************************************************
     *                        LISTENER
     ***********************************************************************************/
    //--> home events listeners
    @Override
    public void onPromoSelected(Promo promo, int position, int sectionPosition) {
        //#---> Google Analytics
        GoogleTracker.trackEvents(EventCategories.HOME.getName(), "Home_Highlight_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(cdHit.ficShowId, "" + promo.objectId), new GoogleCustomDimen(cdHit.ficLocalSeriesName, "" + promo.title), new GoogleCustomDimen(cdHit.ficContentType, "SH")));


        ((_BaseActivity) getActivity()).openPromoDialog(promo);
    }

    /**
     * Logs an event labelled with the 1-based position (position 0 gives "Home_Episode_Free_1")
     * and content type "EP". It then opens the show details for the episode rather than playing
     * it.
     */
    @Override
    public void onFreeEpisodeSelected(Episode episode, int position, int sectionPosition) {
        //#---> Google Analytics
        GoogleTracker.trackEvents(EventCategories.HOME.getName(), "Home_Episode_Free_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(cdHit.ficShowId, "" + episode.showId), new GoogleCustomDimen(cdHit.ficLocalSeriesName, "" + episode.showTitle), new GoogleCustomDimen(cdHit.ficSeasonNumber, episode.seasonNumber), new GoogleCustomDimen(cdHit.ficEpisodeName, episode.title), new GoogleCustomDimen(cdHit.ficContentType, "EP")));


        ((_BaseActivity) getActivity()).openShowDetailsActivity(episode);
    }

    /**
     * Clip taps log "Home_Clip_" plus the 1-based position with content type "SF", then open the
     * clip player directly.
     */
    @Override
    public void onClipSelected(Clip clip, int position, int sectionPosition) {
        //#---> Google Analytics
        GoogleTracker.trackEvents(EventCategories.HOME.getName(), "Home_Clip_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(cdHit.ficShowId, "" + clip.showId), new GoogleCustomDimen(cdHit.ficLocalSeriesName, "" + clip.showTitle), new GoogleCustomDimen(cdHit.ficContentType, "SF")));


        ((_BaseActivity) getActivity()).openVideoClipActivity(clip);
    }

    /**
     * The category event carries the category name as custom info instead of a content type.
     */
    @Override
    public void onShowSelected(Show show, int position, Category category, int sectionPosition) {
        //#---> Google Analytics
        GoogleTracker.trackEvents(EventCategories.HOME.getName(), "Home_Categories_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(cdHit.ficShowId, "" + show.id), new GoogleCustomDimen(cdHit.ficLocalSeriesName, "" + show.title), new GoogleCustomDimen(cdHit.ficCustomInfo, category.name)));


        ((_BaseActivity) getActivity()).openShowDetailsActivity(show);
    }

    /**
     * Favourite and recommendation taps open show details without logging any analytics event.
     */
    @Override
    public void onFavoriteSelected(Show favorite, int position, int sectionPosition) {
        ((_BaseActivity) getActivity()).openShowDetailsActivity(favorite);
    }

    @Override
    public void onRecommendationSelected(Show recommendation, int position, int sectionPosition) {
        ((_BaseActivity) getActivity()).openShowDetailsActivity(recommendation);
    }

    /**
     * Unlike a free episode, a continue-watching tap starts the episode player directly.
     */
    @Override
    public void onContinueWatchingSelected(Episode continueWatching, int position, int sectionPosition) {
        //#---> Google Analytics
        GoogleTracker.trackEvents(EventCategories.HOME.getName(), "Home_Continue_Watching_Episode_" + (position + 1), null, null, null,
                GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(cdHit.ficShowId, "" + continueWatching.showId), new GoogleCustomDimen(cdHit.ficLocalSeriesName, "" + continueWatching.showTitle), new GoogleCustomDimen(cdHit.ficSeasonNumber, continueWatching.seasonNumber), new GoogleCustomDimen(cdHit.ficEpisodeName, continueWatching.title), new GoogleCustomDimen(cdHit.ficContentType, "EP")));


        //--> start episode
        ((_BaseActivity) getActivity()).openVideoEpisodeActivity(continueWatching);
    }

    /************************************************************************************
     *                        LOADER
     ***********************************************************************************/
    //--> data events
    @Override
    public void onHomeLoaded(Home home) {
        // When logged out with free episodes enabled, the rows wait for FreeEpisodesLoader, and
        // onFreeEpisodesLoaded or onFreeEpisodesFailed then calls setDetails.
        this.home = home;
        //#---> free episodes
        if (_Current.getAccount() == null && AppData.getSettings().freeEpisodes)
            FreeEpisodesLoader.start(this);
        //#---> episodes - continue watching - favorites - recommendations
        else {
            // Logged-in users, and logged-out users with free episodes switched off, get their
            // rows at once from the profile data.
            refreshUserData();
            setDetails();
        }
    }
    @Override
    public void onHomeFailed(String errorMessage) {
        // home stays null, so later onResume calls and bus events build no rows until a new load
        // succeeds.
        this.refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFreeEpisodesLoaded(ArrayList<Episode> episodesFree) {
        // Stored so that onSaveInstanceState saves it and later rebuilds reuse it.
        this.freeEpisodes = episodesFree;

        setDetails();
    }
    @Override
    public void onFreeEpisodesFailed(String errorMessage) {
        // home is already stored, so the rows are built now, just without free episodes.
        setDetails();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

}
