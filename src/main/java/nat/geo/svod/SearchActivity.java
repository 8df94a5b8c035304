/*
 * Provides a search screen. Text typed into the toolbar SearchView goes through search(), which
 * URL-encodes it and starts SearchLoader. Results return through onSearchLoaded or onSearchFailed
 * and are shown in a RecyclerView through SearchAdapter. A tap on a clip or show comes back
 * through onClipSelected or onShowSelected, which log an analytics event and open the item. The
 * last results and query are saved in the instance state and read back in onCreate.
 * onCreateOptionsMenu then re-expands the field with the saved query, and collapsing the field
 * ends the activity.
 */
package nat.geo.svod;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nat.geo.svod.adapters.search.SearchAdapter;
import nat.geo.svod.interfaces.Listener_Search_Content_Selected;
import nat.geo.svod.interfaces.Listener_Search_Loader;
import nat.geo.svod.loader.SearchLoader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.Search;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RecyclerViewList;
import nat.geo.svod.widget.controls.RefreshProgressBar;
import nat.geo.svod.widget.controls.TextViewCustom;

public class SearchActivity extends _SecondaryActivity implements Listener_Search_Loader, Listener_Search_Content_Selected {

    /**
     * PROPERTIES
     */

    private RefreshProgressBar refreshBar;
    /**
     * query holds the last string passed to search(), including ones too short to run, and search
     * holds the last loaded result set; both go into the saved state.
     */
    private RecyclerViewList listView;
    private SearchAdapter adapter;
    private Search search;
    private String query;
    private TextViewCustom noResultsTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout(R.layout.activity_search);
        super.hideTitleForToolbar();

        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);
        noResultsTextView = (TextViewCustom) findViewById(R.id.noResultsTextView);
        listView = (RecyclerViewList)findViewById(R.id.listView);

        adapter = new SearchAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
        // so scrolling and taps still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // The keys read here must match the ones written in onSaveInstanceState. Each key is
        // checked on its own because either may be missing.
        if(savedInstanceState != null) {
            if(savedInstanceState.getParcelable("saveSearchResults")!=null) {
                search = savedInstanceState.getParcelable("saveSearchResults");
                adapter.setItemsList(search);
            }
            if(!TextUtils.isEmpty(savedInstanceState.getString("saveSearchQuery")))
                query = savedInstanceState.getString("saveSearchQuery");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null results and a non-empty query are written.
        if(search != null)
            outState.putParcelable("saveSearchResults", search);

        if(!TextUtils.isEmpty(query))
            outState.putString("saveSearchQuery", query);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * OPTIONS
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem);

        // search_src_text is the SearchView's inner text field; its text and hint are turned
        // white.
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.ngp_white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.ngp_white));


        searchView.setQueryHint(TranslationManager.getTString(R.string.search_shows));

        // Restores a saved query into the expanded field. The text listener is attached only after
        // this call, so restoring the text does not reach search(); the results on screen come
        // from the bundle.
        if(!TextUtils.isEmpty(query)) {
            searchItem.expandActionView();
            searchView.setQuery(query, true);
        }
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard();
                SearchActivity.this.search(query, false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every edit runs a search with onType true. For example, "a" is skipped and "ab"
                // starts a load; each later keystroke starts another load.
                SearchActivity.this.search(query, true);
                return false;
            }
        });

        // Expands at once so the screen opens with the search field active.
        MenuItemCompat.expandActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // When the action view collapses, call finish()
                finish();

                // Return false to prevent the action view from collapsing. We called finish() so it's irrelevant anyway.
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Consumes clicks on the search item itself.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * SEARCH
     */
    public void search(String searchKey, boolean onType) {
        // The no-results text is hidden on every call, even calls that return early, and query is
        // stored before the checks so the saved state matches what was typed.
        noResultsTextView.setVisibility(View.GONE);

        query = searchKey;

        // While typing, queries under two characters are skipped. An empty query never runs,
        // whether typed or submitted.
        if (onType && searchKey.length() < 2)
            return;

        if (TextUtils.isEmpty(searchKey))
            return;

        refreshBar.show();
        try {
            // For example, "big cats" becomes "big+cats". UTF-8 is always supported in Java, so
            // the raw key would be used only if encoding failed.
            searchKey = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Passes this activity, which implements Listener_Search_Loader, so the results arrive in
        // onSearchLoaded or onSearchFailed.
        SearchLoader.start(SearchActivity.this, searchKey);
    }


    /**
     * HELPERS
     */

    private void hideKeyboard() {
        // Hides the keyboard only when a view has focus, because the window token comes from that
        // view.
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    /**
     * SEARCH LISTENER
     */

    @Override
    public void onClipSelected(Clip clip, int position) {

        // Appending "" turns a null show id or title into the text "null". "SF" tags the hit as a
        // clip; onShowSelected sends "SH".
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SEARCH_RESULTS.getName(),
                "Search_Item_Play", null, null,null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, clip.showId + ""),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName,  clip.showTitle + ""),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "SF")
                ));

        openVideoClipActivity(clip);
    }

    @Override
    public void onShowSelected(Show show, int position) {

        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SEARCH_RESULTS.getName(),
                "Search_Item", null, null,null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, show.id + ""),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName,  show.title + ""),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "SH")
                ));

        openShowDetailsActivity(show);
    }


    /**
     * LOADER
     */
    @Override
    public void onSearchLoaded(Search search) {
        // Stores the results for state saving and scrolls to the top before swapping items, so new
        // results start at the first row.
        refreshBar.hide();

        this.search = search;

        ((LinearLayoutManager)listView.getLayoutManager()).scrollToPositionWithOffset(0,0);
        adapter.setItemsList(search);

        // The no-results text appears only when both the clip list and the show list are null or
        // empty.
        if((search.clips == null || search.clips.size() == 0) &&
                (search.shows == null || search.shows.size() == 0))
            noResultsTextView.setVisibility(View.VISIBLE);


    }

    @Override
    public void onSearchFailed(String message) {
        // Only hides the spinner and shows the message, so the list keeps its previous results.
        refreshBar.hide();
        Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
