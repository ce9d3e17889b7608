package com.lanterix.plugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the store says the user owns.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
