// Stand-in for the in-app billing service: setup succeeds, the store account owns nothing and a purchase ends unpaid, unless test code calls setPaidForTests.
package nat.geo.svod.util.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The store account, shared by every helper in the process: whether it pays, and what it owns.
     */
    private static boolean paid;
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler handler;
    private boolean disposed;

    /**
     * No signature is checked, so the key makes no difference.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * For tests only: true lets purchases be paid (and kept by the account); false makes the
     * account unpaid again and forgets its purchases.
     */
    public static synchronized void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
        if (!paid) {
            owned.clear();
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory;
                synchronized (IabHelper.class) {
                    inventory = new Inventory(owned);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Unpaid, the purchase ends as cancelled with no purchase. Paid, an item already owned is
     * answered as such; any other is bought and owned from then on.
     */
    public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = null;
                IabResult result;
                synchronized (IabHelper.class) {
                    if (!paid) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid.");
                    } else if (owned.containsKey(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
                    } else {
                        purchase = new Purchase(sku, UUID.randomUUID().toString(), UUID.randomUUID().toString());
                        owned.put(sku, purchase);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                    }
                }
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * The stand-in opens no purchase screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers still pending are dropped.
     */
    public void dispose() {
        disposed = true;
    }

    /**
     * Answers come on the main thread, as the store's do, and only while the helper is in use.
     */
    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) answer.run();
            }
        });
    }
}
