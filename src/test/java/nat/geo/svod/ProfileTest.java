/*
 * Exercises profile creation, editing, deletion and switching through the profile form and the
 * manage screen, in Robolectric against ReplacementServer. form(id) finds a view in the create
 * dialog through User.view. manageProfiles opens the manage screen from the drawer's profile name
 * and turns on edit mode. addProfile taps the last row of the list and saves a name. The tests
 * assert on the drawer's name, the screen's texts, the mails the server sent, and the account and
 * profile that _Current holds.
 */
package nat.geo.svod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import host.AppHost;
import nat.geo.svod.loader.LoadersTest;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.user.FacebookUser;
import nat.geo.svod.util._Current;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final AppHost host = new AppHost();

    private View form(int id) {
        return User.view(host, User.CREATE_DIALOG, id);
    }

    private boolean outlinedRed(int id) {
        // A field counts as outlined red when its background was built from the red-border
        // drawable resource.
        return shadowOf(form(id).getBackground()).getCreatedFromResId() == R.drawable.d_input_border_red;
    }

    private static String drawerName(Activity main) {
        return ((TextView) main.findViewById(R.id.genericTextView)).getText().toString();
    }

    private ListView list() {
        return (ListView) host.current().findViewById(R.id.profilesList);
    }

    /** The manage screen in edit mode, reached from the profile name in the drawer. */
    private UserProfilesManageActivity manageProfiles(MainActivity main) {
        main.findViewById(R.id.genericTextView).performClick();
        UserProfilesManageActivity manage = host.settleUntil(UserProfilesManageActivity.class, 3000);
        // Clicking the edit action switches the list to edit mode, which the delete and edit
        // buttons need.
        shadowOf(manage).clickMenuItem(R.id.action_profiles_edit);
        host.settle(300);
        return manage;
    }

    private void addProfile(String name) {
        // The last child the list shows is the add-profile row. The list must be scrolled so that
        // row is visible.
        list().getChildAt(list().getChildCount() - 1).performClick();
        host.settle(500);
        User.save(host, name);
    }

    /** Confirms the deletion asked and waits for the list without the profile. */
    private void confirmDeleting(String name) {
        // The wait ends once the name is gone from every text on screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        User.until(host, () -> !host.texts().contains(name));
    }

    @Test
    public void completeProfileNowCreatesItAndResendsTheVerificationMail() {
        MainActivity main = User.account(host);
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.profile_warning_complete)));

        // The complete-profile warning appears for an account without a profile, and its button
        // opens the create form.
        User.view(host, User.WARNING_DIALOG, R.id.completeProfileButton).performClick();
        host.settle(500);
        User.fillForm(host, "Ada", "ada@example.com");
        form(R.id.saveButton).performClick();
        User.until(host, () -> User.shown(host, User.VERIFY_DIALOG));
        assertEquals("Ada", drawerName(main));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.verify_message)));

        User.view(host, User.VERIFY_DIALOG, R.id.resendButton).performClick();
        User.until(host, () -> host.texts().contains(User.text(R.string.user_verify_success)));
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.user_verify_success)));
        // The resend must reach the server, checked through the mails it records.
        assertTrue(ReplacementServer.sentMails().contains("ada@example.com: Verify your email address"));
    }

    @Test
    public void formRefusesAnEmptyNameOrEmail() {
        MainActivity main = User.account(host);
        main.findViewById(R.id.genericTextView).performClick();
        host.settle(500);
        User.fillForm(host, "", "ada@example.com");
        form(R.id.saveButton).performClick();
        // An empty name must be refused with a toast and a red outline on the name field only.
        assertEquals(User.text(R.string.user_create_profile_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(outlinedRed(R.id.profileNameTxt));
        assertFalse(outlinedRed(R.id.emailTxt));

        ShadowToast.reset();
        ((EditText) form(R.id.profileNameTxt)).setText("Ada");
        ((EditText) form(R.id.emailTxt)).setText("");
        form(R.id.saveButton).performClick();
        host.settle(1000);
        assertEquals(User.text(R.string.user_create_profile_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(outlinedRed(R.id.emailTxt));
        // Nothing was saved, so the drawer still shows the complete-profile label.
        assertEquals(User.text(R.string.user_menu_complete_profile), drawerName(main));
    }

    /** A tablet shows the form as a dialog. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void backClosesTheProfileForm() {
        User.account(host).findViewById(R.id.genericTextView).performClick();
        host.settle(500);
        // On a tablet the form is a dialog, so back is sent to that dialog.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.settle(500);
        assertFalse(User.shown(host, User.CREATE_DIALOG));
    }

    @Test
    public void laterKeepsTheStartUpPromptAndNoThanksDropsIt() {
        User.account(host);
        User.view(host, User.WARNING_DIALOG, R.id.completeLaterButton).performClick();
        // "Later" keeps the warning, so it must come back after a restart.
        User.restart(host);
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.profile_warning_complete)));

        User.view(host, User.WARNING_DIALOG, R.id.refuseButton).performClick();
        User.restart(host);
        // "No thanks" stops the warning, and the drawer keeps its complete-profile label.
        assertEquals(User.text(R.string.user_menu_complete_profile), drawerName(host.current()));
        assertFalse(host.texts().toString(), host.texts().contains(User.text(R.string.profile_warning_complete)));
    }

    @Test
    public void editSavesANewNameAndUploadsThePickedPicture() throws Exception {
        UserProfilesManageActivity manage = manageProfiles(User.withProfile(host, "Ada"));
        list().getChildAt(0).findViewById(R.id.editButton).performClick();
        host.settle(500);
        assertTrue(host.texts().toString(), host.texts().contains(User.text(R.string.user_edit_profile_title)));
        assertEquals("Ada", ((EditText) form(R.id.profileNameTxt)).getText().toString());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A 64 by 48 JPEG is written to the cache so the picker can return a real file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form(R.id.setPictureButton).performClick();
        // The picker's result is delivered to the manage screen as if a chooser had returned the
        // file's URI.
        shadowOf(manage).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) form(R.id.profileNameTxt)).setText("Ada L");
        form(R.id.saveButton).performClick();
        User.until(host, () -> !User.shown(host, User.CREATE_DIALOG));

        // The screen's texts are compared as an exact ordered list: the edit header, the renamed
        // row and the add button.
        assertEquals(Arrays.asList("Edit profiles", "Done", "Ada L", User.text(R.string.user_profile_main), "Edit", User.text(R.string.user_add_profile_button)), host.texts());
        // The saved avatar URL must be served as a JPEG, which proves the upload happened.
        assertEquals("image/jpeg", new URL(_Current.getProfile().avatar.url).openConnection().getContentType());
    }

    @Test
    public void editKeepsTheParentalRating() {
        MainActivity main = User.withProfile(host, "Ada");
        int ada = _Current.getProfile().id;
        // The PIN and a rating of id 2 are set through the server manager directly. Each wait
        // makes sure the current profile has caught up before the form is used.
        new ProfileServerManager().new CreatePIN().startRequest(ada, "1234");
        User.until(host, () -> _Current.getProfile().isPinCodeEnabled);
        new ProfileServerManager().new UpdatePGRating().startRequest(ada, "1234", 2, true);
        User.until(host, () -> _Current.getProfile().getPgRating().id == 2);

        manageProfiles(main);
        list().getChildAt(0).findViewById(R.id.editButton).performClick();
        host.settle(500);
        ((EditText) form(R.id.profileNameTxt)).setText("Ada L");
        form(R.id.saveButton).performClick();
        User.until(host, () -> !User.shown(host, User.CREATE_DIALOG));
        // Rating id 2 is expected back under the name PG after an edit that changed only the name.
        assertEquals("PG", _Current.getProfile().getPgRating().name);
    }

    @Test
    public void aFacebookBirthdayWithoutTheYearIsLeftOut() throws Exception {
        // Nothing else in this test needs a running app, so it starts from a fresh install.
        LoadersTest.launchFreshInstall();
        // "07/21" has a month and day but no year, so no birthday is kept.
        assertNull(new FacebookUser(new JSONObject().put("birthday", "07/21")).getBirthday());
    }

    @Test
    public void facebookAndGooglePlusFillInTheNewProfile() {
        manageProfiles(User.withProfile(host, "Ada"));
        list().getChildAt(list().getChildCount() - 1).performClick();
        host.settle(500);
        form(R.id.facebookButton).performClick();
        host.settle(1000);
        // The two social sign-in buttons each fill the form from that service's profile. The
        // second overwrites the first, including the birthdate the first left empty.
        assertEquals("Alex Standin", ((EditText) form(R.id.profileNameTxt)).getText().toString());
        assertEquals("Male", ((EditText) form(R.id.genderTxt)).getText().toString());
        assertEquals("alex.standin@example.com", ((EditText) form(R.id.emailTxt)).getText().toString());

        form(R.id.googlePlusButton).performClick();
        host.settle(500);
        assertEquals("Robin Standin", ((EditText) form(R.id.profileNameTxt)).getText().toString());
        assertEquals("Female", ((EditText) form(R.id.genderTxt)).getText().toString());
        assertEquals("1990-03-14", ((EditText) form(R.id.birthdateTxt)).getText().toString());
        assertEquals("robin.standin@example.com", ((EditText) form(R.id.emailTxt)).getText().toString());

        form(R.id.saveButton).performClick();
        User.until(host, () -> User.shown(host, User.VERIFY_DIALOG));
        assertTrue(host.texts().toString(), host.texts().contains("Robin Standin"));
    }

    @Test
    public void manageScreenAddsDeletesAndSwitchesProfiles() {
        UserProfilesManageActivity manage = manageProfiles(User.withProfile(host, "Ada"));
        addProfile("Bo");
        addProfile("Cy");
        // Neither the main nor the active profile (both Ada) offers delete.
        assertEquals(2, Collections.frequency(host.texts(), "Delete"));

        // Row 2 is Cy, added last.
        list().getChildAt(2).findViewById(R.id.deleteButton).performClick();
        confirmDeleting("Cy");
        assertEquals(1, Collections.frequency(host.texts(), "Delete"));

        // The edit action is clicked again before the tap, so a tap on Bo's row, index 1, makes Bo
        // active and returns to the main screen.
        shadowOf(manage).clickMenuItem(R.id.action_profiles_edit);
        list().performItemClick(list().getChildAt(1), 1, 1);
        User.until(host, () -> host.current() instanceof MainActivity);
        assertEquals("Bo", drawerName(host.current()));
    }

    /** In a short window (split screen) the list holds under three rows, so a row scrolled out is used again for the next one coming in. */
    @Test
    @Config(qualifiers = "w320dp-h260dp")
    public void aRowScrolledIntoViewOffersDeleteAndNoActiveHighlight() {
        manageProfiles(User.withProfile(host, "Ada"));
        for (String name : Arrays.asList("Bo", "Cy", "Di", "Ed")) {
            // The list is scrolled to its end before each add, since addProfile taps the last row
            // it shows.
            list().setSelection(list().getCount() - 1);
            host.settle(200);
            addProfile(name);
        }
        // Scrolled a little at a time, the row of Ada (main and active) leaves before Ed's comes in, and Ed's takes it.
        while (list().canScrollList(1)) {
            // Scrolling by a fifth of the height at a time lets a row leave before the next one
            // comes in.
            list().scrollListBy(list().getHeight() / 5);
            host.settle(100);
        }
        View last = list().getChildAt(list().getChildCount() - 1);
        assertEquals(Arrays.asList("Ed", "Edit", "Delete"), User.texts(last));
        // A null background means the reused row carries no active-profile highlight.
        assertNull(last.getBackground());
    }

    @Test
    public void aFailedDeleteLeavesTheListUsable() {
        manageProfiles(User.withProfile(host, "Ada"));
        addProfile("Bo");
        list().getChildAt(1).findViewById(R.id.deleteButton).performClick();
        // The server stops after the delete is asked and before it is confirmed, so the request
        // itself fails.
        ReplacementServer.stop();
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        User.until(host, () -> ShadowToast.getLatestToast() != null);
        // After the failure, the progress overlay must be hidden and Bo must stay listed.
        assertEquals(View.GONE, host.current().findViewById(R.id.progressBarHolder).getVisibility());
        assertTrue(host.texts().toString(), host.texts().contains("Bo"));
    }

    @Test
    public void editFormDeletesAProfileButNotTheMainOne() {
        manageProfiles(User.withProfile(host, "Ada"));
        addProfile("Bo");
        list().getChildAt(0).findViewById(R.id.editButton).performClick();
        host.settle(500);
        // The main profile's edit form hides delete.
        assertEquals(View.GONE, form(R.id.deleteButton).getVisibility());
        form(R.id.closeButton).performClick();
        host.settle(500);

        list().getChildAt(1).findViewById(R.id.editButton).performClick();
        host.settle(500);
        form(R.id.deleteButton).performClick();
        confirmDeleting("Bo");
        // After Bo is deleted, only the main profile and the add button remain, in this order.
        assertEquals(Arrays.asList("Edit profiles", "Done", "Ada", User.text(R.string.user_profile_main), "Edit", User.text(R.string.user_add_profile_button)), host.texts());
    }

    @Test
    public void leavingTheScreenWhileANewProfileSavesKeepsIt() {
        manageProfiles(User.withProfile(host, "Ada"));
        list().getChildAt(list().getChildCount() - 1).performClick();
        host.settle(500);
        User.fillForm(host, "Bo", "bo@example.com");
        form(R.id.saveButton).performClick();
        // Going back right after save must not drop the request. The account's profile count
        // reaching 2 shows the save went through.
        host.current().onBackPressed();
        User.until(host, () -> _Current.getAccount().profiles.size() == 2);
        assertEquals(2, _Current.getAccount().profiles.size());
    }

    @Test
    public void aDeleteThatFailsLeavesTheEditFormUsable() {
        manageProfiles(User.withProfile(host, "Ada"));
        addProfile("Bo");
        list().getChildAt(1).findViewById(R.id.editButton).performClick();
        host.settle(500);
        ReplacementServer.stop();
        form(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        // After a failed delete, the form's own progress overlay must be hidden so the form stays
        // usable.
        assertEquals(View.GONE, form(R.id.progressBarHolder).getVisibility());
    }
}
