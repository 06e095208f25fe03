/*
 * Stand-in for com.android.vending.licensing.Policy of the Google Play licensing library (LVL, not
 * served here): the type of the policy handed to LicenseChecker. The stand-in LicenseChecker never
 * consults it, so it declares nothing.
 */
package com.android.vending.licensing;

public interface Policy {
}
