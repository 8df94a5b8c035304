package nat.geo.svod;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;

/** Sign-in steps the account tests share. */
final class SignIn {

    private SignIn() {
    }

    /** The login dialog open over the screen. */
    static View loginDialog(Activity activity) {
        return ((_BaseActivity) activity).getSupportFragmentManager().findFragmentByTag("user_profile_login_dialog_tag").getView();
    }

    /** Taps the subscription bar's button and returns the login dialog it opens. */
    static View loginDialogFromBar(AppHost host, MainActivity main) {
        main.findViewById(R.id.subscriptionBar).findViewById(R.id.subscribeButton).performClick();
        host.settle(500);
        return loginDialog(main);
    }

    /** Starts the app as a guest, subscribes from the subscription bar with the store set to paid, and ends signed in on the main screen. */
    static MainActivity subscribe(AppHost host) {
        IabHelper.setPaidForTests(true);
        loginDialogFromBar(host, start(host)).findViewById(R.id.subscribeButton).performClick();
        host.settle(2000);
        return host.settleUntil(MainActivity.class, 5000);
    }

    static MainActivity start(AppHost host) {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        return host.settleUntil(MainActivity.class, 20000);
    }

    /** Starts the app again as a new process would: what it held in memory is gone, what it stored is kept. */
    static Activity restart(AppHost host) {
        _Current.setProfile(null);
        _Current.setAccount(null);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return host.settle(15000);
    }
}
