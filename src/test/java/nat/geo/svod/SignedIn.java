package nat.geo.svod;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import host.AppHost;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;

/** A subscriber signed in through the app's own login dialog (billing stand-in set to paid), for the account tests. */
final class SignedIn {

    static final String CREATE_DIALOG = "user_profile_create_dialog_tag";
    static final String VERIFY_DIALOG = "user_profile_verify_dialog_tag";

    private SignedIn() {
    }

    /** Starts the app, subscribes from the subscription bar and returns the home screen of the new account. */
    static MainActivity account(AppHost host) {
        _Current.logout();
        IabHelper.setPaidForTests(false);
        IabHelper.setPaidForTests(true);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        final Activity guest = host.settleUntil(MainActivity.class, 20000);
        guest.findViewById(R.id.subscribeButton).performClick();
        host.settle(1000);
        view(host, "user_profile_login_dialog_tag", R.id.subscribeButton).performClick();
        until(host, () -> _Current.getAccount() != null && host.current() instanceof MainActivity && host.current() != guest);
        host.settle(500);
        return (MainActivity) host.current();
    }

    /** As account(), then completes the first profile from the drawer and closes the verification prompt. */
    static MainActivity withProfile(AppHost host, String name) {
        MainActivity main = account(host);
        main.findViewById(R.id.genericTextView).performClick();
        host.settle(500);
        save(host, name);
        return main;
    }

    /** Fills in the profile form shown, saves it and closes the verification prompt that follows. */
    static void save(AppHost host, String name) {
        fillForm(host, name, name.toLowerCase() + "@example.com");
        view(host, CREATE_DIALOG, R.id.saveButton).performClick();
        until(host, () -> shown(host, VERIFY_DIALOG));
        view(host, VERIFY_DIALOG, R.id.continueButton).performClick();
        host.settle(500);
    }

    /** Types the name and e-mail and picks the first gender and a birthdate in the profile form. */
    static void fillForm(AppHost host, String name, String email) {
        ((EditText) view(host, CREATE_DIALOG, R.id.profileNameTxt)).setText(name);
        ((EditText) view(host, CREATE_DIALOG, R.id.emailTxt)).setText(email);
        view(host, CREATE_DIALOG, R.id.genderTxt).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).performItemClick(null, 0, 0);
        view(host, CREATE_DIALOG, R.id.birthdateTxt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);
    }

    private static Fragment fragment(AppHost host, String tag) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static boolean shown(AppHost host, String tag) {
        return host.current() instanceof FragmentActivity && fragment(host, tag) != null && fragment(host, tag).isResumed();
    }

    /** A view of the dialog fragment shown under the tag on the top screen. */
    static View view(AppHost host, String tag, int id) {
        return fragment(host, tag).getView().findViewById(id);
    }

    /** Lets the app settle until the condition holds: the server's replies come in on their own threads. */
    static void until(AppHost host, BooleanSupplier condition) {
        for (int t = 0; t < 30000 && !condition.getAsBoolean(); t += 100) {
            host.settle(100);
        }
    }

    /** Closes the app and signs out, so the next test starts as a guest. */
    static void end(AppHost host) {
        host.close();
        _Current.logout();
        IabHelper.setPaidForTests(false);
    }
}
