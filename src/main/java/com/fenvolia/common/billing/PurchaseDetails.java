/*
 * A purchase that went through: the item (sku) that was bought.
 */
package com.fenvolia.common.billing;

public class PurchaseDetails {
    private final String sku;

    public PurchaseDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
