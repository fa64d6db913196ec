/*
 * Stand-in for the in-app billing helper (not served by any registry here): the products asked
 * for and the purchases owned.
 */
package com.android.vending.iap.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(skuMap.values());
    }
}
