package com.fenvolia.stubs.billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Test helper: the billing stand-in's switch to "paid", which only test code may reach. */
public final class BillingStandInPaid {
    private BillingStandInPaid() {
    }

    /** From now on the given skus count as bought (none given: unpaid again). */
    public static void setPurchasedSkus(String... skus) {
        BillingServiceStandIn.purchasedSkus = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(skus)));
    }
}
