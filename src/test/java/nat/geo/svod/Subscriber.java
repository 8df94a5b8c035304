package nat.geo.svod;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import nat.geo.svod.util.purchase.IabHelper;

/** A subscriber (the store stand-in set to paid) with a first profile that has an email address. */
class Subscriber {

    private static View dialogView(AppHost host, String tag, int id) {
        return ((_BaseActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /** Subscribes from the subscription bar and completes the first profile from the prompt that follows. */
    static MainActivity withProfile(AppHost host) {
        IabHelper.setPaidForTests(true);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        host.settleUntil(MainActivity.class, 20000).findViewById(R.id.subscribeButton).performClick();
        host.settle(500);
        dialogView(host, "user_profile_login_dialog_tag", R.id.subscribeButton).performClick();
        host.settle(3000);
        dialogView(host, "user_profile_warning_dialog_tag", R.id.completeProfileButton).performClick();
        host.settle(500);
        String form = "user_profile_create_dialog_tag";
        ((EditText) dialogView(host, form, R.id.profileNameTxt)).setText("Ada");
        ((EditText) dialogView(host, form, R.id.emailTxt)).setText("ada@example.com");
        dialogView(host, form, R.id.genderTxt).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).performItemClick(null, 0, 0);
        dialogView(host, form, R.id.birthdateTxt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);
        dialogView(host, form, R.id.saveButton).performClick();
        host.settle(3000);
        dialogView(host, "user_profile_verify_dialog_tag", R.id.continueButton).performClick();
        host.settle(500);
        return (MainActivity) host.current();
    }
}
