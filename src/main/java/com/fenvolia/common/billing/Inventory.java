/*
 * The items the user owns in the app, as the billing service reported them.
 */
package com.fenvolia.common.billing;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    public Inventory(Collection<String> ownedSkus) {
        this.ownedSkus = new HashSet<>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
