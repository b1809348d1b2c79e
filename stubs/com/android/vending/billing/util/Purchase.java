/*
 * Stand-in for an in-app purchase of the Google Play billing helper, which cannot be had here: only its item (SKU).
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
