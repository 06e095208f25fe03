/*
 * Tests how the app settles lite or full and what the purchase screen does. ShadowSystemClock
 * moves time, so the cache windows of checkLite can be stepped through: 10 s for a lite answer and
 * 24 h for a full one. BillingStandInPaid.setPurchasedSkus sets which items count as owned, and
 * the After method clears them so each test starts unpaid. The PurchaseActivity tests create the
 * screen and answer the dialogs it shows, then look at the full flag, toasts and whether the
 * screen finishes.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.MainLoop;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.stubs.billing.BillingStandInPaid;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String KEY = "app-public-key";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // Called with no SKUs, so nothing stays owned from one test into the next.
        BillingStandInPaid.setPurchasedSkus();
    }

    private boolean isFull() {
        // The full flag is read from preferences, where the in-app check stores its answer.
        return SharedPrefs.getBooleanOrFalse(app, "isfull");
    }

    private boolean checkLite() {
        // The arguments never change, so only the clock and the owned items differ between calls.
        return BillingLicense.checkLite(app, true, KEY, null, null);
    }

    private static void advance(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
    }

    @Test
    public void liteUntilPaidAndEachAnswerIsKeptForItsWindow() {
        // Turns on system logs so the check logs its answer for the search below.
        SharedPrefs.putBooleanById(app, AppResources.ResourceStrings.config_system_logs, true);
        advance(Duration.ofDays(1)); // Robolectric's clock starts at 1970
        assertTrue("AutoApps hub silent, billing unpaid", checkLite());
        // Lets work started by the check finish before the owned items change.
        MainLoop.run(200);

        BillingStandInPaid.setPurchasedSkus("full");
        // 5 s after the first call is still inside the lite window.
        advance(Duration.ofSeconds(5));
        assertTrue(checkLite());
        MainLoop.run(200);
        assertFalse("nothing is checked inside the 10 s lite window", isFull());

        // 5 + 6 = 11 s since the lite answer, past the 10 s window, so a new check starts; this
        // call still returns the cached lite.
        advance(Duration.ofSeconds(6));
        assertTrue("the in-app answer comes after the call", checkLite());
        MainLoop.until("the in-app check", this::isFull);
        // Another 11 s passes the lite window again, and the stored full answer now makes the
        // check return false.
        advance(Duration.ofSeconds(11));
        assertFalse(checkLite());
        boolean logged = false;
        // Scans every line under the app's log tag; |= keeps the result true once any line ends
        // with the in-app answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FENVOLIA")) logged |= item.msg.endsWith("Lite from In-App: false");
        assertTrue("the log tells the answer, not the cache", logged);

        SharedPrefs.putBoolean(app, "forceLite", true);
        // 23 h after the full answer is inside its 24 h window, so forceLite is not consulted yet.
        advance(Duration.ofHours(23));
        assertFalse("full is kept for 24 h", checkLite());
        // 23 + 2 = 25 h passes the window, so the next check sees forceLite.
        advance(Duration.ofHours(2));
        assertTrue("forced lite wins at the next check", checkLite());
    }

    private PurchaseActivity open(boolean trialOption, Integer days) {
        // The activity is only created, not resumed, and the test watches its dialogs from there.
        return Robolectric.buildActivity(PurchaseActivity.class, PurchaseActivity.createIntent(app, KEY, trialOption, days, false)).create().get();
    }

    @Test
    public void thePurchaseScreenOffersTheOptionsAndAnUnpaidPurchaseUnlocksNothing() {
        PurchaseActivity activity = open(true, 3);
        // The progress dialog shows while the options load and is hidden once the options dialog
        // is up.
        assertTrue(activity.progressDialog.isShowing());
        AlertDialog options = MainLoop.alert();
        assertFalse(activity.progressDialog.isShowing());
        // The trial days passed to createIntent appear in the offer text, so 3 gives "for free for
        // 3 days".
        assertTrue(shadowOf(options).getMessage().toString().contains("for free for 3 days"));
        Button purchase = options.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Purchase", purchase.getText().toString());
        // Nothing is owned, so the purchase fails, a toast reports it and the screen finishes.
        purchase.performClick();
        MainLoop.until("the purchase to end", activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not successful"));
        assertFalse(isFull());
    }

    @Test
    public void throughAutoAppsTheInstalledHubIsOpenedToUnlock() {
        // An installed package under the hub's name makes the screen offer to open it instead of
        // buying.
        PackageInfo hub = new PackageInfo();
        hub.packageName = "com.fenvolia.autoappshub";
        shadowOf(app.getPackageManager()).installPackage(hub);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, PurchaseActivity.createIntent(app, KEY, false, null, true)).create().get();
        AlertDialog message = MainLoop.alert();
        assertTrue(shadowOf(message).getMessage().toString().startsWith("AutoApps serves as an unlock key"));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the hub has been started and the screen is finishing
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(hub.packageName, "com.fenvolia.autoappshub.activity.ActivityMain"), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOwnedItemUnlocksAtOnceAndABusyHelperEndsTheScreen() {
        // With "fullsub" owned, the screen sets the full flag and finishes without asking
        // anything.
        BillingStandInPaid.setPurchasedSkus("fullsub");
        PurchaseActivity owned = open(false, null);
        MainLoop.until("the owned item", owned::isFinishing);
        assertTrue(isFull());

        PurchaseActivity busy = open(false, null);
        // The helper the screen created; refresh runs while the test holds its monitor, so setup
        // finds it busy and reports that back.
        BillingHelper helper = BillingHelper.getCurrent();
        synchronized (helper) { // keeps a refresh (as RewardedVideoAds starts one) in progress while setup reports back
            BillingHelper.refresh(helper);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog message = MainLoop.alert();
        assertTrue(shadowOf(message).getMessage().toString().startsWith("Another operation is in progress"));
        assertFalse(busy.progressDialog.isShowing());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLoop.until("the screen to end", busy::isFinishing);
    }
}
