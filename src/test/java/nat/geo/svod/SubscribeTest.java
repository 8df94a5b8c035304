/*
 * Covers subscribing through the store from the login dialog or the drawer, restoring, and what
 * start-up does with a stored subscription. IabHelper.setPaidForTests decides whether a purchase
 * is paid, and ReplacementServer answers the account and profile requests. A paid purchase
 * replaces the guest's MainActivity with a new one signed in under a PURCHASE account. The last
 * test seeds profiles through ProfileServerManager so the restart lands on the profile picker.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.AppHost;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    private final AppHost host = new AppHost();

    @Test
    public void anUnpaidPurchaseFromTheSubscriptionBarLeavesTheGuest() {
        // No paid flag is set here, so the purchase this test makes ends unpaid.
        MainActivity main = User.start(host);
        View bar = main.findViewById(R.id.subscriptionBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        View subscribe = User.loginDialogFromBar(host, main).findViewById(R.id.subscribeButton);
        subscribe.performClick();
        host.settle(2000);
        // The subscribe button is usable again after the failed purchase.
        assertTrue(subscribe.isEnabled());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aPaidPurchaseFromTheDrawerSignsInAsSubscriber() {
        IabHelper.setPaidForTests(true);
        MainActivity guest = User.start(host);
        // The drawer's user section offers a guest the login.
        TextView user = (TextView) guest.findViewById(R.id.genericTextView);
        assertEquals("Subscribe or log in", user.getText().toString());
        user.performClick();
        host.settle(500);
        User.view(host, User.LOGIN_DIALOG, R.id.subscribeButton).performClick();
        // Waits for the signed-in MainActivity to replace the guest's; the guest's own bar is
        // already hidden by then.
        User.until(host, () -> host.current() != guest);
        assertEquals(View.GONE, guest.findViewById(R.id.subscriptionBar).getVisibility());

        MainActivity main = host.settleUntil(MainActivity.class, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.subscriptionBar).getVisibility());
        // A new purchase account has no profile yet, so the drawer asks to complete one.
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.user_menu_complete_profile)));
        assertEquals(AppConstantsUser.AccountType.PURCHASE, _Current.getAccount().type);

        host.launch(new Intent(main, UserProfilesManageActivity.class));
        // A purchase account offers no logout on the profiles screen.
        assertEquals(View.GONE, host.current().findViewById(R.id.logoutButton).getVisibility());
    }

    @Test
    public void closingTheLoginDialogWhileTheAccountLoadsStillSignsIn() {
        IabHelper.setPaidForTests(true);
        MainActivity guest = User.start(host);
        View dialog = User.loginDialogFromBar(host, guest);
        dialog.findViewById(R.id.subscribeButton).performClick();
        // The store's answer comes in and the account is asked for; the user closes the dialog meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.closeButton).performClick();
        User.until(host, () -> host.current() != guest);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(AppConstantsUser.AccountType.PURCHASE, _Current.getAccount().type);
    }

    @Test
    public void restoreFindsNoSubscription() {
        // Mexico sells subscriptions only, and here its restore finds none.
        ReplacementServer.setLocation("mx");
        View restore = User.loginDialogFromBar(host, User.start(host)).findViewById(R.id.restoreSubscriptionButton);
        restore.performClick();
        host.settle(1000);
        assertEquals(User.text(R.string.no_subscription), ShadowToast.getTextOfLatestToast());
        // The button is usable again after the empty restore.
        assertTrue(restore.isEnabled());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aLapsedSubscriptionStartsAsGuest() {
        User.account(host);
        // The store no longer reports the subscription, so the restart starts as guest with the
        // bar shown.
        IabHelper.setPaidForTests(false);
        MainActivity main = (MainActivity) User.restart(host);
        assertEquals(View.VISIBLE, main.findViewById(R.id.subscriptionBar).getVisibility());
    }

    @Test
    public void theStoredSubscriptionSignsInAtStartWhereAProfileIsChosenOrAdded() {
        User.account(host);
        String female = AppData.getGendersStringList().get(0);
        // Each profile is created with a null listener, straight on the server for the stored
        // account; the settle lets both requests finish.
        new ProfileServerManager().new Create(null).startRequest(_Current.getAccount().id, "Ana", female, "1980-05-01", "ana@example.com", false, false);
        new ProfileServerManager().new Create(null).startRequest(_Current.getAccount().id, "Bea", female, "2001-09-12", "bea@example.com", false, false);
        host.settle(1000);

        // An account with profiles restarts on the picker instead of the home page.
        UserProfileSelectActivity picker = (UserProfileSelectActivity) User.restart(host);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Ana", "Bea")));
        picker.findViewById(R.id.createNewButton).performClick();
        host.settle(500);
        User.fillForm(host, "Leo", "leo@example.com");
        picker.findViewById(R.id.saveButton).performClick();
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        // Saving adds Leo as the third profile once the server answers.
        User.until(host, () -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        // Position and id 2 pick the new third entry, whose name the drawer then shows.
        grid.performItemClick(null, 2, 2);
        MainActivity main = host.settleUntil(MainActivity.class, 5000);
        assertEquals("Leo", ((TextView) main.findViewById(R.id.genericTextView)).getText().toString());
    }
}
