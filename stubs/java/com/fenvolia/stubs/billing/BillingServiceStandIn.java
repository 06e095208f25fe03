/*
 * Stand-in for the Google Play in-app billing service (the store's IInAppBillingService and its buy
 * screen), which is not served here. com.fenvolia.common.billing.BillingHelper asks it what the
 * store would answer, and it answers unpaid: billing is supported, nothing is owned, and every buy
 * ends with "user cancelled". It does not tell one-time items from subscriptions, nor one app from
 * another.
 * purchasedSkus is package-private and nothing in the main program sets it: its one switch to
 * "paid" lies among the tests (BillingStandInPaid under src/test), no setting reaches it, and every
 * start of the process begins unpaid.
 */
package com.fenvolia.stubs.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class BillingServiceStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    static volatile Set<String> purchasedSkus = Collections.emptySet();

    private BillingServiceStandIn() {
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /**
     * The skus the user owns.
     */
    public static List<String> getPurchases(String packageName) {
        return new ArrayList<>(purchasedSkus);
    }

    /**
     * What the buy screen answers for the sku: bought only when a test has set it as bought,
     * otherwise the user cancelled.
     */
    public static int buy(String packageName, String sku, String developerPayload) {
        return purchasedSkus.contains(sku) ? RESULT_OK : RESULT_USER_CANCELED;
    }
}
