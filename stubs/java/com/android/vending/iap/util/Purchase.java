/*
 * Stand-in for the in-app billing helper (not served by any registry here): an owned product.
 */
package com.android.vending.iap.util;

public class Purchase {

    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String toString() {
        return "Purchase: " + sku;
    }
}
