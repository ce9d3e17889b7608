/*
 * Receives the exchange code PaymentActivity captured, when its close button is pressed.
 */
package com.lanterix.plugin;

public interface PaymentFinishedCallback {
    void onActivityFinished(String result);
}
