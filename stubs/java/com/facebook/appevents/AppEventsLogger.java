/*
 * Stand-in for the Facebook SDK's AppEventsLogger, an analytics service: it keeps the purchases
 * logged through it, each as its parameters with "amount" and "currency" added, for a run to read.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private final List<Bundle> loggedPurchases = Collections.synchronizedList(new ArrayList<Bundle>());

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle purchase = new Bundle(parameters);
        purchase.putString("amount", purchaseAmount.toPlainString());
        purchase.putString("currency", currency.getCurrencyCode());
        loggedPurchases.add(purchase);
    }

    public List<Bundle> getLoggedPurchases() {
        return new ArrayList<Bundle>(loggedPurchases);
    }
}
