/*
 * Stand-in for com.android.vending.licensing.LicenseCheckerCallback of the Google Play licensing
 * library (LVL, not served here): what LicenseChecker.checkAccess answers with. The first-version
 * LVL callback, as the app implements it (LicenseResultHandler): allow(), dontAllow() and
 * applicationError(ApplicationErrorCode).
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME,
        NON_MATCHING_UID,
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY,
        MISSING_PERMISSION
    }
}
