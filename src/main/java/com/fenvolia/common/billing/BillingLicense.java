/*
 * Decides whether the app runs as the lite version and keeps that answer in shared preferences.
 * checkLite combines three sources in order (the AutoApps license, the in-app purchase inventory
 * and an optional unlock key), caches the result and re-checks only after an interval has passed.
 * checkInAppLicense queries the billing helper and writes the outcome to the isFullKey flag, which
 * isNotFull, isLiteAfterRefresh and checkLiteAsync read back. The remaining helpers derive a
 * deadline from the stored first-use time.
 */
package com.fenvolia.common.billing;

import android.content.Context;
import android.text.format.Time;

import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.log.ActivityLogTabs;

public class BillingLicense {
    public static String isFullKey = "isfull";
    private static String transRestoredKey = "transrestored";

    /**
     * Runs the cached check with no in-app key and no unlock key, so only the AutoApps license and
     * the forced-lite setting can change the answer.
     */
    public static synchronized boolean isLite(Context context) {
        return checkLite(context, false, null, null, null);
    }

    public static synchronized boolean checkLite(Context context, boolean checkInApp, String inAppKey, String unlockKey, String unlockPayload)
    {
        // The cache defaults to lite, so a first run counts as lite and uses the short re-check
        // interval.
        boolean isLiteCached = SharedPrefs.getBooleanOrDefault(context, "liteCached", true);
        // The interval is 10 while the cached answer is lite and 24*60*60 = 86400 otherwise, so a
        // lite result is re-checked far more often than a full one.
        boolean shouldCheckLite = SharedPrefs.isSecondPassed(context, "liteCheckingBaby", isLiteCached ? 10 : 24 * 60 * 60, false, false);
        if (!shouldCheckLite) return isLiteCached;

        // A true result from isLicensed makes isLite false; each later source is consulted only
        // while the answer is still lite.
        boolean inAppNotLicensed = BroadcastReceiverAutoApps.isLicensed(context);
        boolean isLite = !inAppNotLicensed;
        ActivityLogTabs.logLicensing(context, "Lite from AutoApps: " + isLite);

        if (isLite && checkInApp) {
            isLite = isLiteAfterRefresh(context, inAppKey);
            ActivityLogTabs.logLicensing(context, "Lite from In-App: " + isLite);
        }
        if (isLite && unlockKey != null) {
            isLite = !Util.hasUnlockKey(context, unlockKey, false, unlockPayload);
            ActivityLogTabs.logLicensing(context, "Lite from Unlock Key: " + isLite);
        }
        // A forced lite setting overrides a full result, and the early return leaves both the
        // cache and its timestamp unchanged.
        if (!isLite && Util.isLiteForced(context)) {
            return true;
        }
        // The cache and its timestamp are written together, and only after all sources ran, so the
        // next call within the interval returns this value.
        SharedPrefs.putBoolean(context, "liteCached", isLite);
        SharedPrefs.putCurrentTime(context, "liteCheckingBaby");
        return isLite;
    }

    static boolean isNotFull(Context context) {
        return !SharedPrefs.getBooleanOrFalse(context, isFullKey);
    }

    /**
     * Starts the in-app check, then reads whatever isFullKey holds when checkInAppLicense returns;
     * with a null inAppKey no check runs and the stored flag is returned unchanged.
     */
    public static boolean isLiteAfterRefresh(Context context, String inAppKey) {
        checkInAppLicense(context, inAppKey, null);
        return isNotFull(context);
    }

    /**
     * Returns the stored flag at once; the refreshed answer reaches the callback later through
     * checkInAppLicense.
     */
    public static boolean checkLiteAsync(final Context context, final String inAppKey, final ResultCallback<Boolean> callback) {
        checkInAppLicense(context, inAppKey, callback);
        return !SharedPrefs.getBooleanOrFalse(context, isFullKey);
    }

    public static void checkInAppLicense(final Context context, final String inAppKey, final ResultCallback<Boolean> callback) {
        // With a null key the method returns before setup, so the callback is never called.
        if (inAppKey == null) return;
        final BillingHelper helper = new BillingHelper(context, inAppKey);
        helper.startSetup(new BillingHelper.SetupListener() {
            // Every path ends here: the helper is disposed first, and a failure while disposing is
            // only logged, so the callback still runs.
            void finish(boolean isLite) {
                try {
                    helper.dispose();
                } catch (Exception e) {
                    ActivityLogTabs.insertLog(context, "Error disposing IabHelper: "+e.toString(), "IAP");
                }

                if (callback != null)
                    callback.run(isLite);
            }

            @Override
            public void onIabSetupFinished(BillingError result) {
                if (result.isSuccess()) {
                    helper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                        @Override
                        public void onQueryInventoryFinished(BillingError result, Inventory inv) {
                            if (result.isFailure()) {
                                if (result != null)
                                    ActivityLogTabs.logLicensing(context, "In-app licence failed: "+ result.getMessage());

                                // When the inventory query fails, the previously stored flag is
                                // reported and left as it is.
                                boolean isLite = isNotFull(context);
                                finish(isLite);

                            } else {
                                // Either the "full" or the "fullsub" purchase counts as full.
                                boolean isFull = inv.hasPurchase("full") || inv.hasPurchase("fullsub");
                                // The check runs before setFull, so the licensed broadcast is sent
                                // only when the app goes from not full to full.
                                if (isFull && isNotFull(context))
                                    ServiceCheckLicense.sendLicensedBroadcast(context);
                                // The flag is also written when the result is false, so a purchase
                                // that is no longer in the inventory turns the app back to lite.
                                setFull(context, isFull);
                                finish(!isFull);
                            }
                        }
                    });

                } else {
                    // A failed setup falls back to the stored flag, just as a failed query does.
                    finish(isNotFull(context));
                }
            }
        });
    }

    public static void setFull(Context context, boolean full) {
        SharedPrefs.putBoolean(context, isFullKey, full);
    }

    public static long getLocalFirstTime(Context context) {
        return SharedPrefs.getLong2(context, "localfirsttime", 0);
    }

    public static void cancelLiteNotification(Context context) {
        new NotificationInfo(context).setId("liteonaction").cancel();
    }

    /**
     * Returns false when no first-use time is stored, because getTimeAfterDays then returns null.
     */
    public static boolean isWithinDays(Context context, int days) {
        Time whenLite = getTimeAfterDays(context, days);
        if(whenLite!=null) {
            Time now = new Time();
            now.setToNow();
            return now.before(whenLite);
        }
        return false;
    }

    public static Time getTimeAfterDays(Context context, int days) {
        long localFirstTime = BillingLicense.getLocalFirstTime(context);
        // A stored value of 0 means no first-use time was recorded.
        if (localFirstTime == 0) return null;
        Time whenLite = new Time();
        whenLite.set(localFirstTime);
        // Adding days to monthDay can overflow the month; normalize carries it over, so day 30
        // plus 5 in a 31-day month becomes day 4 of the next month.
        whenLite.monthDay = whenLite.monthDay + days;
        whenLite.normalize(false);
        return whenLite;
    }
    public static String formatTime(Time time)
    {
        // A null time gives null; otherwise the result is year-month-day and 24-hour time.
        if(time!=null)
            return time.format("%Y-%m-%d %H:%M:%S");
        return null;
    }
}
