/*
 * Robolectric tests that drive the app through AppHost against ReplacementServer. Each test starts
 * the main screen with User.start, then taps, scrolls, swipes or types. After each step it waits
 * through host.settle, whose result is the activity then in front, before checking the texts on
 * screen. Small helpers tap home rows, open the drawer, find the grid of the page in view and run
 * a search. The tests cover the guest home rows, a failing free-episodes feed, opening details and
 * clips, drawer and pager navigation, back-to-exit and search.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.AppHost;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh host.
     */
    private final AppHost host = new AppHost();

    @Test
    public void homeShowsPromosFreeEpisodesClipsAndCategoriesToAGuest() {
        List<String> home = User.scrollThrough(host, (RecyclerView) User.start(host).findViewById(R.id.listView));
        // A guest's first promo is the subscription offer.
        assertEquals("Subscribe", home.get(0));
        // containsAll passes in any order, so the order of the rows is checked separately on the
        // next assertion; the list's text serves as the failure message.
        assertTrue(home.toString(), home.containsAll(List.of("Free episodes", "The Source", "First Light", "Salmon Leap", "Science", "History")));
        // For a guest the clips follow the free episodes, before the categories.
        assertTrue(home.toString(), home.indexOf("Free episodes") < home.indexOf("Clips") && home.indexOf("Clips") < home.indexOf("Nature"));
    }

    @Test
    public void homeRowsShowWhenTheFreeEpisodesFailToLoad() {
        // Only the free-episodes path fails, so the rest of the home feed must still load around
        // the missing row.
        ReplacementServer.setFailing("/episodes/free");
        List<String> home = User.scrollThrough(host, (RecyclerView) User.start(host).findViewById(R.id.listView));
        assertTrue(home.toString(), home.containsAll(List.of("Clips", "Nature")));
        // The failed row is left out entirely, including its title, rather than shown empty.
        assertFalse(home.toString(), home.contains("Free episodes"));
    }

    /** Taps the text on the home list, after scrolling to the row that holds it. */
    private Activity tapOnHome(MainActivity main, String text) {
        User.tap(host, (RecyclerView) main.findViewById(R.id.listView), text);
        // Waits 3000 ms and returns the activity in front, so callers can check which screen the
        // tap opened.
        return host.settle(3000);
    }

    private void back() {
        host.current().onBackPressed();
        host.settle(1000);
    }

    @Test
    public void homeTilesOpenShowDetailsClipsAndTheLogin() {
        MainActivity main = User.start(host);
        // The subscription offer promo opens the login dialog.
        tapOnHome(main, "Subscribe");
        assertTrue(host.texts().toString(), host.texts().contains("Log in with your TV provider"));
        // Closes the login before the next steps, so later taps reach the home list beneath it.
        main.findViewById(R.id.closeButton).performClick();
        host.settle(500);

        ((ViewPager) main.findViewById(R.id.promosViewPager)).setCurrentItem(1);
        // After the promo pager moves to its second page, the Deep Space tile there can be tapped
        // by its text.
        host.settle(1000);
        assertTrue(tapOnHome(main, "Deep Space") instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Stars, galaxies and the tools that see them."));
        // Each back returns to main, so the next tapOnHome finds the home list again.
        back();
        // A free episode opens its show's details, not the player.
        assertTrue(tapOnHome(main, "The Source") instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Wild Rivers"));
        back();
        assertTrue(tapOnHome(main, "Salmon Leap") instanceof VideoClipActivity);
        back();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listView);
        // Scrolling to the last adapter position lays out the final row as the last child, which
        // the next line reaches by child index.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(200);
        // The last row is History: its only show is Ancient Cities.
        User.tap(((RecyclerView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.horizontalListView)).getChildAt(0));
        // The first tile of that last row opens the details of Ancient Cities.
        assertTrue(host.settle(3000) instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Ancient Cities"));
    }

    /** The drawable the toolbar's button shows; the drawer toggle wraps its icon in an inset. */
    private static int toolbarIcon(Activity activity) {
        Drawable icon = ((Toolbar) activity.findViewById(R.id.activityToolbar)).getNavigationIcon();
        // The inset is unwrapped so the test compares the resource the icon was made from, such as
        // R.drawable.ic_menu or R.drawable.ic_back_arrow.
        return shadowOf(icon instanceof InsetDrawable ? ((InsetDrawable) icon).getDrawable() : icon).getCreatedFromResId();
    }

    /** Opens the drawer and taps the row that shows the title. */
    private void pickFromDrawer(Activity activity, String title) {
        // The toolbar's button reaches the activity as a click on android.R.id.home; on the main
        // screen that click opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        host.settle(1000);
        User.tapRow((ListView) activity.findViewById(R.id.left_drawer), title);
        host.settle(3000);
    }

    private RecyclerView shownGrid(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset;
            // neighbouring pages stay attached, and child order need not follow page order.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i).findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("No page on screen");
    }

    @Test
    public void drawerOpensACategorysShows() {
        MainActivity main = User.start(host);
        // The main screen shows the menu icon, unlike the back arrow that a secondary screen shows
        // in aDrawerPickOnSearchGoesBackToThatSection.
        assertEquals(R.drawable.ic_menu, toolbarIcon(main));
        pickFromDrawer(main, "Nature");
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals("Nature", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        // Nature holds Wild Rivers and Night Hunters.
        RecyclerView grid = shownGrid(main);
        // Two laid-out children means both Nature shows are present; child 1 is Night Hunters.
        assertEquals(2, grid.getChildCount());
        User.tap(grid.getChildAt(1));
        assertTrue(host.settle(3000) instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Night Hunters"));
    }

    @Test
    public void swipingToClipsShowsTheClipsGrid() {
        MainActivity main = User.start(host);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The last page of the pager is the clips section.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.settle(3000);
        // The drawer follows the pager: the toolbar names the section.
        assertEquals("Clips", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        List<String> clips = User.texts(shownGrid(main));
        assertTrue(clips.toString(), clips.containsAll(List.of("Salmon Leap", "Launch Day", "Lion at Dusk", "Buried Gate")));
        User.tap(main, "Lion at Dusk");
        assertTrue(host.settle(3000) instanceof VideoClipActivity);
    }

    @Test
    public void backWarnsOnceThenLeaves() {
        MainActivity main = User.start(host);
        main.onBackPressed();
        // The first back only shows the toast, and the activity stays open until the second.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private List<String> search(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.search_src_text)).setText(query);
        // Typing alone starts the search, with no keyboard action; the 2000 ms wait lets the
        // results arrive.
        host.settle(2000);
        return User.scrollThrough(host, (RecyclerView) search.findViewById(R.id.listView));
    }

    @Test
    public void searchListsMatchesShowsNothingFoundAndOpensAResult() {
        shadowOf(User.start(host)).clickMenuItem(R.id.menu_search);
        // Waits until SearchActivity is in front, for up to 2000 ms.
        SearchActivity search = host.settleUntil(SearchActivity.class, 2000);
        // "un" matches the show Night Hunters and the clip Launch Day.
        List<String> found = search(search, "un");
        assertTrue(found.toString(), found.containsAll(List.of("Night Hunters", "Launch Day")));
        assertFalse(found.toString(), found.contains("Deep Space"));
        assertFalse(found.toString(), found.contains("No results found"));

        // This search's results are not used; the empty-state text is checked across the whole
        // screen instead.
        search(search, "volcano");
        assertTrue(User.texts(search).contains("No results found"));
        // One letter is looked up only when sent from the keyboard.
        assertFalse(search(search, "w").contains("Wild Rivers"));
        ((EditText) search.findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(2000);
        // The keyboard's search action sends the one-letter query w, which finds Wild Rivers.
        assertTrue(User.texts(search).contains("Wild Rivers"));

        // A lone result gives exactly three texts in order: the title, the meta line and the
        // description.
        assertEquals(List.of("Deep Space", "|  2016  |  1 season  |  G  |", "Stars, galaxies and the tools that see them."), search(search, "deep"));
        // A show is opened from its poster.
        User.tap(((RecyclerView) search.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.imageViewHolder));
        assertTrue(host.settle(3000) instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Deep Space"));
    }

    @Test
    public void aDrawerPickOnSearchGoesBackToThatSection() {
        MainActivity main = User.start(host);
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchActivity search = host.settleUntil(SearchActivity.class, 2000);
        // The drawer of a secondary screen opens by a swipe from the edge: its toolbar button goes back.
        assertEquals(R.drawable.ic_back_arrow, toolbarIcon(search));
        ((DrawerLayout) search.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        host.settle(1000);
        User.tapRow((ListView) search.findViewById(R.id.left_drawer), "History");
        // settle returns the same MainActivity instance, so the drawer pick went back to the
        // existing main screen rather than opening a new one.
        assertEquals(main, host.settle(3000));
        assertEquals("History", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        // History holds one show, so its grid shows a single child.
        assertEquals(1, shownGrid(main).getChildCount());
    }
}
