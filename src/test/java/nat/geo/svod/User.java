package nat.geo.svod;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;

/** What the tests do as a user: start the app, subscribe and sign in, and read and tap what is on screen (only views inside the window count). */
public final class User {

    static final String LOGIN_DIALOG = "user_profile_login_dialog_tag";
    static final String WARNING_DIALOG = "user_profile_warning_dialog_tag";
    static final String CREATE_DIALOG = "user_profile_create_dialog_tag";
    static final String VERIFY_DIALOG = "user_profile_verify_dialog_tag";

    private User() {
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the app as a guest and returns the home screen. */
    static MainActivity start(AppHost host) {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        return host.settleUntil(MainActivity.class, 20000);
    }

    /** Starts the app again as a new process would: what it held in memory is gone, what it stored is kept. */
    static Activity restart(AppHost host) {
        _Current.setProfile(null);
        _Current.setAccount(null);
        final Activity before = host.current();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        until(host, () -> host.current() != before && (host.current() instanceof MainActivity || host.current() instanceof UserProfileSelectActivity));
        return host.settle(1000);
    }

    /** Taps the subscription bar's button and returns the login dialog it opens. */
    static View loginDialogFromBar(AppHost host, MainActivity main) {
        main.findViewById(R.id.subscriptionBar).findViewById(R.id.subscribeButton).performClick();
        host.settle(500);
        return fragment(host, LOGIN_DIALOG).getView();
    }

    /** Starts the app, subscribes from the subscription bar with the store set to paid and returns the home screen of the new account. */
    static MainActivity account(AppHost host) {
        IabHelper.setPaidForTests(true);
        final Activity guest = start(host);
        loginDialogFromBar(host, (MainActivity) guest).findViewById(R.id.subscribeButton).performClick();
        until(host, () -> _Current.getAccount() != null && host.current() instanceof MainActivity && host.current() != guest);
        host.settle(500);
        return (MainActivity) host.current();
    }

    /** As account(), then completes the first profile from the prompt that follows and closes the verification prompt. */
    static MainActivity withProfile(AppHost host, String name) {
        MainActivity main = account(host);
        view(host, WARNING_DIALOG, R.id.completeProfileButton).performClick();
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

    /** Types the name and e-mail and picks the first gender and a birthdate in the profile form on the top screen. */
    static void fillForm(AppHost host, String name, String email) {
        Activity form = host.current();
        ((EditText) form.findViewById(R.id.profileNameTxt)).setText(name);
        ((EditText) form.findViewById(R.id.emailTxt)).setText(email);
        form.findViewById(R.id.genderTxt).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).performItemClick(null, 0, 0);
        form.findViewById(R.id.birthdateTxt).performClick();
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

    /** Lets the app settle until the condition holds, for 30 s of app time at most: the server's replies come in on their own threads. */
    public static void until(AppHost host, BooleanSupplier condition) {
        for (int t = 0; t < 30000 && !condition.getAsBoolean(); t += 100) {
            host.settle(100);
        }
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : textViewsShown(root, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** The view inside root that shows the text. */
    static TextView find(View root, String text) {
        for (TextView view : textViewsShown(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("Not on screen: " + text + " in " + texts(root));
    }

    /** Scrolls the list down from its top until it shows the text. */
    static TextView find(AppHost host, RecyclerView list, String text) {
        list.scrollToPosition(0);
        host.settle(200);
        while (!texts(list).contains(text) && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(200);
        }
        return find(list, text);
    }

    static void tap(Activity activity, String text) {
        tap(find(activity.getWindow().getDecorView(), text));
    }

    static void tap(AppHost host, RecyclerView list, String text) {
        tap(find(host, list, text));
    }

    /** Taps the view, or else the first view in it that takes a tap, or else the nearest one around it. */
    static void tap(View view) {
        View tapped = view;
        for (int i = 0; !tapped.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapped = ((ViewGroup) view).getChildAt(i);
        }
        for (tapped = tapped.hasOnClickListeners() ? tapped : view; !tapped.hasOnClickListeners() && tapped.getParent() instanceof View; ) {
            tapped = (View) tapped.getParent();
        }
        if (!tapped.performClick()) {
            throw new AssertionError("Nothing takes a tap on " + view);
        }
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** Scrolls the list from its top to its end, as a user reads it, and gathers what it shows on the way. */
    static List<String> scrollThrough(AppHost host, RecyclerView list) {
        list.scrollToPosition(0);
        host.settle(200);
        List<String> texts = new ArrayList<>(texts(list));
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(200);
            texts.addAll(texts(list));
        }
        return texts;
    }

    private static List<TextView> textViewsShown(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViewsShown(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
