/*
 * Runs a single in-app unlock attempt and then closes itself. The caller's intent extras carry the
 * public key, whether a trial subscription is offered and for how many days, and whether to route
 * through an external unlock app. Billing setup runs first, then an inventory query: an owned
 * "full" or "fullsub" item unlocks at once, and otherwise the user is sent to a one-time purchase,
 * a subscription, or the external app. Purchase results come back through onActivityResult to the
 * helper, and every path ends in finish().
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.AppStoreIntents;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.log.ActivityLogTabs;

public class PurchaseActivity extends Activity {

    /**
     * Alias of this, so the anonymous listeners and runnables below can pass the activity as a
     * Context and finish it.
     */
    private Activity activity;
    /**
     * Created in onCreate and used until the activity ends; onActivityResult relies on it to route
     * the purchase result.
     */
    BillingHelper billingHelper;
    /**
     * Shown while billing setup and the inventory query run; it is dismissed only once one of them
     * reports back.
     */
    ProgressDialog progressDialog = null;
    /**
     * Read from the launching intent and handed to BillingHelper, presumably to verify purchase
     * data.
     */
    String publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The dialog goes up before setup starts, so the user sees progress while both
        // asynchronous calls are pending.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Checking purchase...");
        progressDialog.show();
        publicKey = getIntent().getStringExtra("publickey");
        final boolean isHasSubscriptionOption = getIntent().getBooleanExtra("subscriptionoption", false);
        // Falls back to 7 days when the caller supplied no count, matching the default in
        // showOptionsDialog.
        final int subscriptionOptionNumberOfDays =  getIntent().getIntExtra("subscriptionoptionnumberofdays",7);
        final boolean autoApps = getIntent().getBooleanExtra("buythroughautoapps", false);
        billingHelper = new BillingHelper(PurchaseActivity.this, publicKey);
        logPurchaseMessage("Starting Purchase Activity");
        // Setup is asynchronous; the launch options are captured in the lambda because
        // onBillingSetup runs later, outside onCreate.
        billingHelper.startSetup(billingError->onBillingSetup(isHasSubscriptionOption, subscriptionOptionNumberOfDays, autoApps, billingError));
    }

    private void onBillingSetup(boolean isHasSubscriptionOption, int subscriptionOptionNumberOfDays, boolean autoApps, BillingError billingError) {
        // A failed setup means nothing can be bought, so the user only gets a message and the
        // activity finishes when it is closed.
        boolean supported = billingError.isSuccess();
        if (!supported) {
            String message = "Can't do in app purchases on this device... Sorry!\n\n" + billingError.getMessage();
            logPurchaseMessage(message);
            Util.dismissDialog(progressDialog);
            MessageDialog.showMessage(activity, "Billing not supported", message, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            try {
                logPurchaseMessage("Checking purchases");
                // The inventory query decides whether an already-owned item can be restored before
                // any purchase is offered.
                billingHelper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingError billingError, Inventory inventory) {
                        // Dismissed on both outcomes so the progress dialog never outlives the
                        // query.
                        Util.dismissDialog(progressDialog);
                        if (billingError.isFailure()) {
                            String message = "Purchase not successful... " + billingError.getMessage();
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            logPurchaseMessage(message);
                            finish();
                        } else {
                            // Either the one-time item or the subscription counts as owning the
                            // full version.
                            boolean fullPurchased = inventory.hasPurchase("full") || inventory.hasPurchase("fullsub");
                            // The result is written on every successful query, so a license is
                            // also cleared (set to false) when neither item is owned any more.
                            BillingLicense.setFull(activity, fullPurchased);
                            if (fullPurchased) {
                                Toast.makeText(activity, "Full version already bought. Unlocking...", Toast.LENGTH_LONG).show();
                                logPurchaseMessage("Full version already bought. Unlocking...");
                                finish();
                            } else {
                                final BillingHelper.PurchaseFinishedListener purchaseFinishedListener = createPurchaseListener();
                                // With the trial option, "Trial" starts the "fullsub" subscription
                                // and "Purchase" takes the normal path through handleSelection;
                                // without it, the normal path starts straight away.
                                if (isHasSubscriptionOption) {
                                    ConfirmDialog.buildDialog(activity, "Trial", "Would you like to trial the app and unlock it for free for " + subscriptionOptionNumberOfDays + " days?\n\nAfter the " + subscriptionOptionNumberOfDays + " days are up you can either subscribe to the app for a monthly fee, or simply buy the unlock key to activate it permanently.", "Trial", "Purchase", new Runnable() {
                                        @Override
                                        public void run() {
                                            purchaseSubscription();
                                        }
                                    }, () -> handleSelection(autoApps, purchaseFinishedListener));
                                }
                                else {
                                    startPurchase(autoApps, purchaseFinishedListener);
                                }
                            }
                        }
                    }

                    // Chooses between the external unlock app and a one-time "full" purchase; the
                    // purchase result returns later through onActivityResult under RC_REQUEST.
                    private void startPurchase(boolean autoApps, BillingHelper.PurchaseFinishedListener purchaseFinishedListener) {
                        if (autoApps) {
                            unlockViaAutoApps();
                        }
                        else {
                            billingHelper.launchPurchaseFlow(
                                    activity,
                                    "full",
                                    RC_REQUEST,
                                    purchaseFinishedListener,
                                    "",
                                    false
                                                          );

                        }
                    }

                    private void handleSelection(boolean autoApps, BillingHelper.PurchaseFinishedListener purchaseFinishedListener) {
                        startPurchase(autoApps, purchaseFinishedListener);
                    }
                });
            } catch (IllegalStateException illegalStateException) {
                // The error message is posted to the main thread, since the dialog must be built
                // there.
                new MainThreadRunner().post(new Runnable() {
                    @Override
                    public void run() {
                        Util.dismissDialog(progressDialog); MessageDialog.showMessage(activity, "In Progress...", "Another operation is in progress.\n\nPlease try again and if it strill doesn't work please contact me.\n\nThank you.", () -> finish());
                    }
                });
            }
        }
    }

    private void logPurchaseMessage(String message) {
        ActivityLogTabs.insertLog(activity, message, "Purchase");
    }

    /**
     * Both branches show a message first and start the next activity only after the user closes
     * it, then finish this activity.
     */
    public void unlockViaAutoApps() {
        logPurchaseMessage("Going through AutoApps");
        // Checks the same package name that the component below and the store fallback use.
        if (Util.isAppInstalled(activity, "com.fenvolia.autoappshub")) {
            logPurchaseMessage("AutoApps is installed");
            MessageDialog.showMessage(activity, "Unlock", "AutoApps serves as an unlock key to get access to the full version of this app.\n\nNo subscription necessary.\n\nOpening 'AutoApps' app so you can unlock this app there.", new Runnable() {
                @Override
                public void run() {
                    Intent intentGetIt = new Intent();
                    intentGetIt.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.activity.ActivityMain"));
                    // Passes this app's package name so the external app knows which app to
                    // unlock.
                    intentGetIt.putExtra("com.example.common.EXTRA_PACKAGE_NAME", activity.getPackageName());
                    startActivity(intentGetIt);
                    ActivityTracker.trackEvent(activity, "GetFullVersion", "AutoApps", "Installed");
                    finish();
                }
            });
        } else {
            logPurchaseMessage("AutoApps is not installed");
            MessageDialog.showMessage(activity, "Unlock", "To unlock this app, get the AutoApps app.\n\nThere you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!\n\nNo subscription necessary.\n\nCick OK to get it now!", new Runnable() {
                @Override
                public void run() {
                    // When the external app is missing, its store page is opened so it can be
                    // installed.
                    startActivity(AppStoreIntents.getStoreIntent("com.fenvolia.autoappshub"));
                    ActivityTracker.trackEvent(activity, "GetFullVersion", "AutoApps", "Not Installed");
                    finish();
                }
            });
        }
    }

    /**
     * Returns from the purchase flows arrive here; anything the helper does not claim goes to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request code shared by both purchase flows so their results can be matched in
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Starts the subscription purchase flow with the default purchase listener.
     */
    public void purchaseSubscription() {
        // Passing null makes launchPurchase build the default listener.
        launchPurchase(null);
    }

    /**
     * Starts the subscription purchase flow, using the default purchase listener if none is given.
     */
    public void launchPurchase(BillingHelper.PurchaseFinishedListener purchaseFinishedListener) {
        // Copied into a local so the parameter stays unchanged when the default listener is
        // substituted.
        BillingHelper.PurchaseFinishedListener purchaseFinishedListener1 = purchaseFinishedListener;
        if (purchaseFinishedListener1 == null) {
            purchaseFinishedListener1 = createPurchaseListener();
        }
        // Unlike startPurchase, this always buys the "fullsub" subscription; its result also comes
        // back under RC_REQUEST.
        billingHelper.launchSubscriptionPurchaseFlow(
                activity,
                "fullsub",
                RC_REQUEST,
                purchaseFinishedListener1,
                "",
                false
        );
    }

    /**
     * The listener finishes the activity after any outcome, so each purchase attempt ends this
     * screen.
     */
    public BillingHelper.PurchaseFinishedListener createPurchaseListener() {
        return new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingError billingError, PurchaseDetails purchase) {
                if (billingError.isFailure()) {
                    Toast.makeText(activity, "Purchase not successful... " + billingError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the two known items unlock; a successful purchase of any other item
                    // sets no license and just finishes.
                    if (purchase.getSku().equals("full") || purchase.getSku().equals("fullsub")) {
                        MessageDialog.showMessage(activity, "Success!", "You are now running the full version!");
                        BillingLicense.setFull(activity, true);
                    }
                }
                finish();
            }
        };
    }

    /**
     * Plain launch without the trial choice; the day count is left null.
     */
    public static void launch(
            Context context,
            String publicKey,
            boolean autoApps
                             ) {
        launchWithOptions(context, publicKey, false, null, autoApps);
    }

    public static void launchWithOptions(
            Context context,
            String publicKey,
            boolean showSubscriptionOption,
            Integer subscriptionOptionNumberOfDays,
            boolean autoApps
                                        ) {
        // Starting the activity from the returned intent is the only step this method adds to
        // createIntent.
        Intent intent = createIntent(context, publicKey, showSubscriptionOption, subscriptionOptionNumberOfDays, autoApps);
        context.startActivity(intent);
    }

    public static Intent createIntent(
            Context context,
            String publicKey,
            boolean showSubscriptionOption,
            Integer subscriptionOptionNumberOfDays,
            boolean autoApps
                                     ) {
        final Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("publickey", publicKey);
        intent.putExtra("subscriptionoption", showSubscriptionOption);
        intent.putExtra("subscriptionoptionnumberofdays", subscriptionOptionNumberOfDays);
        intent.putExtra("buythroughautoapps", autoApps);
        // NEW_TASK lets a Context that is not an Activity, such as a service, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void showOptionsDialog(
            final Context context,
            final String packageName,
            final String publicKey,
            final boolean showSubscriptionOption,
            final Integer subscriptionOptionNumberOfDays,
            final boolean autoApps
                                        ) {
        try {
            // This default only feeds the message text; launchWithOptions still gets the caller's
            // original value, which may be null.
            int subscriptionOptionNumberOfDaysFinal = 7;
            if (subscriptionOptionNumberOfDays != null)
                subscriptionOptionNumberOfDaysFinal = subscriptionOptionNumberOfDays.intValue();
            String title = showSubscriptionOption ? "Unlock options" : "Full options";
            // For example, a null count with the trial option shown gives "Get free 7 day trial to
            // unlock the app or buy unlock key from Google Play?".
            String message = showSubscriptionOption ? "Get free " + subscriptionOptionNumberOfDaysFinal + " day trial to unlock the app or buy unlock key from Google Play?" : "Get full version in-app, or get a separate app from Google Play?";
            String positiveText = showSubscriptionOption ? "Trial" : "In-App";
            String negativeText = showSubscriptionOption ? "Unlock Key" : "Separate";
            // When routing through the external app, the dialog is skipped and the purchase
            // activity starts directly.
            if (!autoApps)
                ConfirmDialog.buildDialog(context, title, message, positiveText, negativeText, new Runnable() {
                    @Override
                    public void run() {
                        launchWithOptions(context, publicKey, showSubscriptionOption, subscriptionOptionNumberOfDays, autoApps);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The negative choice opens the store page of the given package name
                        // instead of buying in-app.
                        context.startActivity(AppStoreIntents.getStoreIntent(packageName));
                    }
                });
            else
                launchWithOptions(context, publicKey, showSubscriptionOption, subscriptionOptionNumberOfDays, autoApps);
        } catch (WindowManager.BadTokenException unused) {
            // Building the dialog can throw BadTokenException when the context has no usable
            // window, and then the unlock is reported as cancelled.
            Toast.makeText(context, "Buy full version cancelled", Toast.LENGTH_SHORT).show();
        }
    }
}
