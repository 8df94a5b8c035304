package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void anUnpaidPurchaseFromTheSubscriptionBarLeavesTheGuest() {
        MainActivity main = SignIn.start(host);
        View bar = main.findViewById(R.id.subscriptionBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        View subscribe = SignIn.loginDialogFromBar(host, main).findViewById(R.id.subscribeButton);
        subscribe.performClick();
        host.settle(2000);
        assertTrue(subscribe.isEnabled());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aPaidPurchaseFromTheDrawerSignsInAsSubscriber() {
        IabHelper.setPaidForTests(true);
        MainActivity guest = SignIn.start(host);
        // The drawer's user section: under Robolectric nothing draws, so the drawer never slides open.
        guest.findViewById(R.id.genericTextView).performClick();
        host.settle(500);
        SignIn.loginDialog(guest).findViewById(R.id.subscribeButton).performClick();
        host.settle(2000);
        assertEquals(View.GONE, guest.findViewById(R.id.subscriptionBar).getVisibility());

        MainActivity main = host.settleUntil(MainActivity.class, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.subscriptionBar).getVisibility());
        assertTrue(host.texts().toString(), host.texts().contains(text(R.string.user_menu_complete_profile)));
        assertEquals(AppConstantsUser.AccountType.PURCHASE, _Current.getAccount().type);

        host.launch(new Intent(main, UserProfilesManageActivity.class));
        assertEquals(View.GONE, host.current().findViewById(R.id.logoutButton).getVisibility());
    }

    @Test
    public void restoreFindsNoSubscription() {
        ReplacementServer.setLocation("mx");
        View restore = SignIn.loginDialogFromBar(host, SignIn.start(host)).findViewById(R.id.restoreSubscriptionButton);
        restore.performClick();
        host.settle(1000);
        assertEquals(text(R.string.no_subscription), ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isEnabled());
        assertNull(_Current.getAccount());
    }

    @Test
    public void aLapsedSubscriptionStartsAsGuest() {
        SignIn.subscribe(host);
        IabHelper.setPaidForTests(false);
        MainActivity main = (MainActivity) SignIn.restart(host);
        assertEquals(View.VISIBLE, main.findViewById(R.id.subscriptionBar).getVisibility());
    }

    @Test
    public void theStoredSubscriptionSignsInAtStartWhereAProfileIsChosenOrAdded() {
        SignIn.subscribe(host);
        String female = AppData.getGendersStringList().get(0);
        new ProfileServerManager().new Create(null).startRequest(_Current.getAccount().id, "Ana", female, "1980-05-01", "ana@example.com", false, false);
        new ProfileServerManager().new Create(null).startRequest(_Current.getAccount().id, "Bea", female, "2001-09-12", "bea@example.com", false, false);
        host.settle(1000);

        UserProfileSelectActivity picker = (UserProfileSelectActivity) SignIn.restart(host);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Ana", "Bea")));
        picker.findViewById(R.id.createNewButton).performClick();
        host.settle(500);
        ((EditText) picker.findViewById(R.id.profileNameTxt)).setText("Leo");
        picker.findViewById(R.id.genderTxt).performClick();
        ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        genders.performItemClick(null, 1, 1);
        picker.findViewById(R.id.birthdateTxt).performClick();
        DatePickerDialog birthdate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthdate.updateDate(2010, 2, 3);
        birthdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100);
        ((EditText) picker.findViewById(R.id.emailTxt)).setText("leo@example.com");
        picker.findViewById(R.id.saveButton).performClick();
        host.settle(2000);

        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        MainActivity main = host.settleUntil(MainActivity.class, 5000);
        assertEquals("Leo", ((TextView) main.findViewById(R.id.genericTextView)).getText().toString());
    }
}
