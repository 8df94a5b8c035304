/*
 * Exercises the show details screen reached from the home page. It covers seasons and their
 * episodes, free labels for a guest, the log-in prompt for a locked episode, related shows,
 * sharing, an unknown show id, and adding and removing a favourite for a signed-in profile. Most
 * checks collect the texts met while scrolling a RecyclerView to its end, so items not bound at
 * first still count, and tap items by their text.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.AppHost;
import nat.geo.svod.util.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailsTest {

    private final AppHost host = new AppHost();

    /** Starts the app as a guest and opens Wild Rivers from its free episode The Source on the home page. */
    private ShowDetailsActivity openWildRivers() {
        // Tapping the free episode's text on the home list opens its show's details, not the
        // player.
        User.tap(host, (RecyclerView) User.start(host).findViewById(R.id.listView), "The Source");
        return host.settleUntil(ShowDetailsActivity.class, 3000);
    }

    /**
     * Returns every text shown while scrolling the grid through: header, season tabs, episodes and
     * related posters alike.
     */
    private List<String> scrollThrough(ShowDetailsActivity details) {
        return User.scrollThrough(host, (RecyclerView) details.findViewById(R.id.gridView));
    }

    @Test
    public void detailsListTheSeasonsAndTheirEpisodes() {
        ShowDetailsActivity details = openWildRivers();
        List<String> shown = scrollThrough(details);
        assertTrue(shown.toString(), shown.containsAll(List.of("Wild Rivers", "Rivers and the animals that live by them.",
                "Season 1", "Season 2", "The Source", "Rapids", "The Delta")));
        // The first season is selected on opening, so season 2's episode is not listed yet.
        assertFalse(shown.toString(), shown.contains("Frozen Rivers"));
        // Favourites belong to a signed-in profile: a guest has no button for them.
        assertFalse(shown.toString(), shown.contains("Add to favourites"));

        // Choosing a season replaces the episode list rather than adding to it.
        User.tap(host, (RecyclerView) details.findViewById(R.id.gridView), "Season 2");
        host.settle(1000);
        shown = scrollThrough(details);
        assertTrue(shown.toString(), shown.contains("Frozen Rivers"));
        assertFalse(shown.toString(), shown.contains("The Source"));
    }

    @Test
    public void aGuestSeesWhichEpisodesAreFreeAndIsAskedToLogInForAnother() {
        ShowDetailsActivity details = openWildRivers();
        // A guest sees which episodes are free: Rapids was, till its free window closed.
        List<String> shown = scrollThrough(details);
        // Each episode title is followed in the collected texts by its label: FREE while its free
        // window is open, otherwise its duration.
        assertEquals("FREE", shown.get(shown.indexOf("The Source") + 1));
        assertEquals("25 min", shown.get(shown.indexOf("Rapids") + 1));
        User.tap(host, (RecyclerView) details.findViewById(R.id.gridView), "Rapids");
        host.settle(1000);
        // A locked episode keeps the guest on this screen and shows the log-in prompt in place.
        assertTrue(host.current() instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Log in with your TV provider"));
    }

    @Test
    public void aRelatedShowOpensItsDetails() {
        ShowDetailsActivity details = openWildRivers();
        RecyclerView grid = (RecyclerView) details.findViewById(R.id.gridView);
        scrollThrough(details);
        // Night Hunters shares the Nature category with Wild Rivers: its poster follows the header.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Once the grid has been scrolled through, its last child is the related poster.
        User.tap(grid.getChildAt(grid.getChildCount() - 1));
        assertTrue(host.settle(3000) instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Who hunts when the sun goes down."));
    }

    @Test
    public void shareSendsTheShowsTitleAndAddresses() {
        ShowDetailsActivity details = openWildRivers();
        User.tap(details, "Share");
        host.settle(500);
        // The share goes out as a chooser, the first intent sent out of the app, whose
        // EXTRA_INTENT holds the actual send intent.
        Intent share = host.otherApps.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wild Rivers", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text joins the show's web address, ending with its id, and the app's address.
        assertTrue(text, text.endsWith("/web/shows/1 - get the app: " + AppConstants.APPLICATION_URL));
    }

    @Test
    public void anUnknownShowSaysWhy() {
        User.start(host);
        // Id 99 is no show on the test server, so the screen only toasts the reason.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class).putExtra("showId", 99));
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVerifiedProfileAddsTheShowToItsFavouritesAndRemovesIt() {
        RecyclerView home = (RecyclerView) User.withProfile(host, "Ada").findViewById(R.id.listView);
        User.tap(host, home, "Wild Rivers");
        ShowDetailsActivity details = host.settleUntil(ShowDetailsActivity.class, 3000);
        // Clears earlier toasts so the count below covers only this addition.
        ShadowToast.reset();
        User.tap(details, "Add to favourites");
        User.until(host, () -> host.texts().contains("Remove from favourites"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount()); // one per screen's bus listener: none is left registered
        assertTrue(host.texts().toString(), host.texts().contains("Remove from favourites"));
        details.onBackPressed();
        host.settle(1000);

        // The home page lists the new favourite, which opens the show again.
        View favourites = (View) User.find(host, home, "My favourites").getParent();
        User.tap(((RecyclerView) favourites.findViewById(R.id.horizontalListView)).getChildAt(0));
        details = host.settleUntil(ShowDetailsActivity.class, 3000);
        assertTrue(host.texts().toString(), host.texts().contains("Wild Rivers"));
        User.tap(details, "Remove from favourites");
        User.until(host, () -> host.texts().contains("Add to favourites"));
        assertTrue(host.texts().toString(), host.texts().contains("Add to favourites"));
        details.onBackPressed();
        host.settle(1000);
        // Removing the only favourite drops the whole row from the home page.
        assertFalse(User.scrollThrough(host, home).contains("My favourites"));
    }
}
