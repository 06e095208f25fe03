/*
 * Stand-in for com.android.vending.licensing.LicenseChecker of the Google Play licensing library
 * (LVL), as the app calls it: (context, policy, public key, package whose licence is asked for).
 * The real one asks the Play Store's licensing service, which is not served here, so this one
 * refuses every check: checkAccess always answers dontAllow, whatever the key, package or policy.
 * Like the real one it answers later, on a background thread, not inside checkAccess.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String publicKey, String packageName) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Thread("LicenseChecker") {
            @Override
            public void run() {
                callback.dontAllow();
            }
        }.start();
    }
}
