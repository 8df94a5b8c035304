/*
 * Robolectric tests that use the profile lists the way a user would, through the User helpers.
 * Each test builds a subscribed account with a complete profile and adds items, either through the
 * app's profile calls or straight through the server manager. It then waits until the profile
 * activity loaded back from the replacement server shows those items. Next it opens the list from
 * its drawer entry, deletes the first card in edit mode, and checks both the grid and the
 * server-side count. Reopening the list proves the deletion was kept. The waits read the current
 * profile held in _Current.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.AppHost;
import nat.geo.svod.loader.user.ProfileActivityServerManager;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util._Current;

@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    /**
     * Each test instance gets its own host; every launch, wait and settle in these tests goes
     * through it.
     */
    private final AppHost host = new AppHost();

    /** How many favourites and continue-watching episodes the profile had when last loaded from the server. */
    private static int favourites() {
        ArrayList<Show> favourites = _Current.getProfile().getProfileActivity().favorites;
        // A list the server has not sent yet counts as 0, so the waits can compare counts before
        // the first reload arrives.
        return favourites == null ? 0 : favourites.size();
    }

    private static int continueWatching() {
        ArrayList<Episode> episodes = _Current.getProfile().getProfileActivity().continueWatching;
        return episodes == null ? 0 : episodes.size();
    }

    private RecyclerView cards() {
        // Looked up again on each call, because back and reopen put a new activity on top.
        return (RecyclerView) host.current().findViewById(R.id.gridView);
    }

    /** Opens a list from its drawer entry, which a complete profile can use. */
    private void open(MainActivity main, int entry) {
        View view = main.findViewById(entry);
        // A disabled entry fails here rather than later, on a card count that would not match.
        assertTrue(view.isEnabled());
        view.performClick();
        host.settle(1000);
    }

    private void deleteFirstCard() {
        // The edit menu item is what gives each card its delete button and the confirmation shown
        // after it.
        shadowOf(host.current()).clickMenuItem(R.id.action_edit);
        host.settle(300);
        View card = cards().getChildAt(0);
        card.findViewById(R.id.deleteButton).performClick();
        // Deleting takes two taps: the delete button, then the yes text view of its confirmation.
        card.findViewById(R.id.deleteYesTextView).performClick();
        host.settle(1500);
    }

    @Test
    public void favouritesAreListedPrunedAndOpened() {
        MainActivity main = User.withProfile(host, "Ada");
        _Current.getProfile().addFavorite(1, AppConstantsUser.ProfileItemType.SHOW);
        // The count is read from the profile's loaded activity, so each wait lasts until the app
        // has reloaded it after the add; the second favourite is added only after the first is in.
        User.until(host, () -> favourites() == 1);
        _Current.getProfile().addFavorite(3, AppConstantsUser.ProfileItemType.SHOW);
        User.until(host, () -> favourites() == 2);
        open(main, R.id.myFavoritesTextView);
        assertEquals(2, cards().getChildCount());

        deleteFirstCard();
        assertEquals(1, cards().getChildCount());
        // The grid drops the card at once; this wait checks that the server's list shrank to 1 as
        // well.
        User.until(host, () -> favourites() == 1);
        // Back and reopen load the list afresh, so 1 card here shows the deletion was kept.
        host.current().onBackPressed();
        host.settle(500);
        open(main, R.id.myFavoritesTextView);
        assertEquals(1, cards().getChildCount());

        cards().getChildAt(0).performClick();
        // Details load asynchronously, so the wait needs both the new screen and the title; the
        // card left is show 3, which the replacement server titles Deep Space.
        User.until(host, () -> host.current() instanceof ShowDetailsActivity && host.texts().contains("Deep Space"));
        assertTrue(host.current() instanceof ShowDetailsActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Deep Space"));
    }

    @Test
    public void continueWatchingIsListedAndPrunedUntilNothingIsLeftToEdit() {
        MainActivity main = User.withProfile(host, "Ada");
        // Added through the server manager rather than a screen, for episode 102 of the current
        // account and profile.
        ProfileActivityServerManager.addContinueWatching(_Current.getAccount().id, _Current.getProfile().id,
                AppConstantsUser.ProfileItemType.EPISODE, 102, 40);
        User.until(host, () -> continueWatching() == 1);
        open(main, R.id.continueWatchingTextView);
        assertTrue(host.texts().toString(), host.texts().contains("Rapids"));

        deleteFirstCard();
        assertFalse(host.texts().toString(), host.texts().contains("Rapids"));
        // With no card left, leaving edit mode and asking for it again shows the toast instead of
        // the delete buttons.
        host.current().findViewById(R.id.doneTextView).performClick();
        shadowOf(host.current()).clickMenuItem(R.id.action_edit);
        assertEquals(User.text(R.string.edit_not_available), ShadowToast.getTextOfLatestToast());

        User.until(host, () -> continueWatching() == 0);
        host.current().onBackPressed();
        host.settle(500);
        open(main, R.id.continueWatchingTextView);
        // The reopened list also has no cards, matching the server's empty continue-watching list.
        assertEquals(0, cards().getChildCount());
    }
}
