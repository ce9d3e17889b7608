package com.lanterix.plugin;

import com.lanterix.plugin.util.IabResult;
import com.lanterix.plugin.util.Purchase;

public interface InAppPurchaseCallback {
    /**
     * Callback method called when an asynchronous operation completes.
     *
     * @param result - Result object containing response code details
     * @param purchase - Purchase object containing information on the purchase
     */
    void onFinished(IabResult result, Purchase purchase);
}
