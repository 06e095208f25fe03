/*
 * Talks to the Google Play in-app billing service for this app: setup, the inventory of owned
 * items and the purchase flows. Answers come back later, on the main thread. One operation runs at
 * a time: starting another before setup is done or while one runs throws IllegalStateException. A
 * purchase counts only when there is the app's public key to verify it with. The service is not
 * served here: com.fenvolia.stubs.billing.BillingServiceStandIn answers for it.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.stubs.billing.BillingServiceStandIn;

import java.util.List;

public class BillingHelper {
    static final int RESPONSE_OK = BillingServiceStandIn.RESULT_OK;
    private static final int RESPONSE_USER_CANCELED = BillingServiceStandIn.RESULT_USER_CANCELED;
    private static final int RESPONSE_VERIFICATION_FAILED = -1003;
    private static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * The helper made last and not yet disposed.
     */
    private static volatile BillingHelper current;

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private String asyncOperation = null;
    private int purchaseRequestCode;
    private String purchaseSku;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
        current = this;
    }

    public static BillingHelper getCurrent() {
        return current;
    }

    /**
     * Re-reads the owned items through the helper and stores whether the full version ("full" or
     * "fullsub") is owned, in the flag BillingLicense keeps ("isfull"). Nothing happens without a
     * helper, or while it is not set up or busy.
     */
    public static void refresh(final BillingHelper helper) {
        if (helper == null) return;
        try {
            helper.queryInventoryAsync(new InventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingError result, Inventory inventory) {
                    if (result.isSuccess()) {
                        SharedPrefs.putBoolean(helper.context, "isfull", inventory.hasPurchase("full") || inventory.hasPurchase("fullsub"));
                    }
                }
            });
        } catch (IllegalStateException notReady) {
        }
    }

    public void startSetup(final SetupListener listener) {
        int response = BillingServiceStandIn.isBillingSupported(context.getPackageName());
        final BillingError result = response == RESPONSE_OK
                ? new BillingError(response, "Setup successful.")
                : new BillingError(response, "Billing is not available (response " + response + ").");
        synchronized (this) {
            setupDone = result.isSuccess();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        startAsync("queryInventory");
        new Thread("BillingHelper") {
            @Override
            public void run() {
                List<String> owned = BillingServiceStandIn.getPurchases(context.getPackageName());
                final BillingError result;
                final Inventory inventory;
                if (!owned.isEmpty() && !hasPublicKey()) {
                    result = new BillingError(RESPONSE_VERIFICATION_FAILED, "Purchases can't be verified: no public key.");
                    inventory = null;
                } else {
                    result = new BillingError(RESPONSE_OK, "Inventory loaded.");
                    inventory = new Inventory(owned);
                }
                endAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }.start();
    }

    /**
     * Buys a one-time item. The answer comes through handleActivityResult with the request code.
     * Both callers pass false for the last argument; nothing in them says what true would do, so
     * it is not acted on.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload, boolean unusedFlag) {
        launchFlow("launchPurchaseFlow", sku, requestCode, listener, payload);
    }

    /**
     * Subscribes to an item; otherwise as launchPurchaseFlow.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload, boolean unusedFlag) {
        launchFlow("launchSubscriptionPurchaseFlow", sku, requestCode, listener, payload);
    }

    private void launchFlow(String operation, String sku, final int requestCode, PurchaseFinishedListener listener, String payload) {
        startAsync(operation);
        synchronized (this) {
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseListener = listener;
        }
        // The store's buy screen answers as an activity result; the stand-in service answers at
        // once, and its answer takes the same way.
        int response = BillingServiceStandIn.buy(context.getPackageName(), sku, payload);
        final int resultCode = response == RESPONSE_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = new Intent().putExtra(EXTRA_RESPONSE_CODE, response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Ends the purchase flow waiting for this request code and tells its listener; false when no
     * flow waits for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseFinishedListener listener;
        String sku;
        synchronized (this) {
            if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
            listener = purchaseListener;
            sku = purchaseSku;
            purchaseListener = null;
        }
        endAsync();
        int response = data != null ? data.getIntExtra(EXTRA_RESPONSE_CODE, RESPONSE_USER_CANCELED) : RESPONSE_USER_CANCELED;
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingError(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response, "Not purchased: cancelled."), null);
        } else if (!hasPublicKey()) {
            listener.onPurchaseFinished(new BillingError(RESPONSE_VERIFICATION_FAILED, "The purchase can't be verified: no public key."), null);
        } else {
            listener.onPurchaseFinished(new BillingError(RESPONSE_OK, "Purchased."), new PurchaseDetails(sku));
        }
        return true;
    }

    public void dispose() {
        synchronized (this) {
            setupDone = false;
            purchaseListener = null;
        }
        if (current == this) current = null;
    }

    private boolean hasPublicKey() {
        return publicKey != null && !publicKey.isEmpty();
    }

    private synchronized void startAsync(String operation) {
        if (!setupDone) throw new IllegalStateException("Billing is not set up: can't " + operation + ".");
        if (asyncOperation != null) throw new IllegalStateException("Can't " + operation + " while " + asyncOperation + " is in progress.");
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    public interface SetupListener {
        void onIabSetupFinished(BillingError result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingError result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingError result, PurchaseDetails purchase);
    }
}
