/*
 * Drives the parental-control PIN flow of the settings screen in Robolectric, with one AppHost per
 * test that tracks the screen on top. openSettings reaches settings as a subscriber with a
 * profile. The other helpers all read host.current(), so each test calls openSettings first.
 * turnOnWithPin flips the switch and enters the same PIN twice, and keys taps it out on whichever
 * keypad is showing. The tests check the visible texts, the toasts the server's answers bring, and
 * the rating label on the parental-control screen.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * JUnit builds a new test object for each test method, so every test gets its own host and app
     * state.
     */
    private final AppHost host = new AppHost();

    /** Taps the digits on the keypad of the PIN screen shown. */
    private void keys(String pin) {
        // The grid is looked up at call time, so a PIN screen must already be on top when keys
        // runs.
        GridView keys = (GridView) host.current().findViewById(R.id.keysGrid);
        for (char digit : pin.toCharArray()) {
            // Digits 1 to 9 map to grid positions 0 to 8, and 0 maps to position 10, so position 9
            // is never tapped. For example, "1234" taps positions 0, 1, 2 and 3.
            int position = digit == '0' ? 10 : digit - '1';
            keys.performItemClick(null, position, position);
        }
        // The host settles once, after all the digits, so the screen reacts to the full PIN.
        host.settle(1000);
    }

    private Switch parentalControl() {
        // The switch is taken from the second child the list shows, and getChildAt counts only the
        // rows on screen.
        return (Switch) ((ListView) host.current().findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.parentalControlSwitch);
    }

    /** Settings from the drawer's gear, for a subscriber with a profile. */
    private void openSettings() {
        User.withProfile(host, "Ada").findViewById(R.id.settingsButton).performClick();
        host.settleUntil(SettingsActivity.class, 3000);
    }

    private UserParentalControlActivity turnOnWithPin(String pin) {
        // The first keys call creates the PIN and the second repeats it, which is what turns the
        // control on and leads to the parental-control screen.
        parentalControl().performClick();
        host.settle(500);
        keys(pin);
        keys(pin);
        return parentalControlScreen();
    }

    private UserParentalControlActivity parentalControlScreen() {
        User.until(host, () -> host.current() instanceof UserParentalControlActivity);
        return (UserParentalControlActivity) host.current();
    }

    /** Waits for the toast the server's answer brings. */
    private void toast(int id) {
        // The wait can end on its timeout, so the assert below is what makes a missing toast fail
        // the test.
        User.until(host, () -> ShadowToast.showedToast(User.text(id)));
        assertTrue(ShadowToast.showedToast(User.text(id)));
    }

    private String rating(UserParentalControlActivity screen) {
        return ((TextView) screen.findViewById(R.id.switchRatingBtn)).getText().toString();
    }

    @Test
    public void parentalControlOnCreatesThePinOnceItIsRepeated() {
        openSettings();
        assertFalse(parentalControl().isChecked());
        parentalControl().performClick();
        host.settle(500);
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.pin_create_instruction)));

        keys("1234");
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.profile_pin_re_enter)));
        // A repeat that differs from the first entry, 1243 against 1234, must show the mismatch
        // error rather than save.
        keys("1243");
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.pin_error_mismatch)));

        // The clear icon empties the digits already entered, so the correct repeat starts fresh.
        host.current().findViewById(R.id.clearIcon).performClick();
        keys("1234");
        UserParentalControlActivity screen = parentalControlScreen();
        toast(R.string.success);
        // A PIN just created leaves the lowest rating in place.
        assertEquals("G | All ages", rating(screen));
    }

    @Test
    public void ratingIsSavedOnlyWithTheRightPinAndAForgottenPinIsMailed() {
        openSettings();
        UserParentalControlActivity screen = turnOnWithPin("1234");
        screen.findViewById(R.id.switchRatingBtn).performClick();
        // The rating choices come up in a popup window, taken from the application's latest one.
        // Item 1 is the rating the test expects later as PG.
        ListView ratings = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ratings.performItemClick(null, 1, 1);
        screen.findViewById(R.id.saveControlEditButton).performClick();
        host.settle(500);
        // Toasts are reset before the wrong PIN, so the count of zero below covers only this
        // attempt.
        ShadowToast.reset();
        keys("9999");
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.pin_error_wrong)));
        assertEquals(0, ShadowToast.shownToastCount());

        host.current().findViewById(R.id.clearIcon).performClick();
        keys("1234");
        toast(R.string.success);
        assertEquals("PG | Parental guidance", rating(screen));

        // Saving again brings the PIN screen back, this time to reach the forgot-PIN link below
        // the keypad.
        screen.findViewById(R.id.saveControlEditButton).performClick();
        host.settle(500);
        ShadowToast.reset();
        User.tap(host.current(), User.text(R.string.pin_forgot)); // on screen, below the keypad
        toast(R.string.profile_pin_reset_success);
        assertTrue(ReplacementServer.sentMails().contains("ada@example.com: Your PIN"));
    }

    @Test
    public void parentalControlOffNeedsThePinAndOnAgainChangesIt() {
        openSettings();
        // Backing out of the parental-control screen must keep the control on.
        turnOnWithPin("1234").onBackPressed();
        host.settle(500);
        assertTrue(parentalControl().isChecked());

        ShadowToast.reset();
        parentalControl().performClick();
        host.settle(500);
        keys("1234");
        toast(R.string.success);
        assertFalse(parentalControl().isChecked());
        ListView rows = (ListView) host.current().findViewById(R.id.listView);
        // With the control off, tapping its row must stay on settings rather than open the
        // parental-control screen.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        host.settle(500);
        assertTrue(host.current() instanceof SettingsActivity);

        ShadowToast.reset();
        // Turning the control on again creates a new PIN, so 5678 is accepted without the old one.
        turnOnWithPin("5678");
        toast(R.string.success);
    }
}
