/*
 * Receives a payment record's outcome together with the request that was sent.
 */
package com.lanterix.plugin;

public interface PaymentLogCallback<T extends PaymentRequestData> {
    void onSuccess(PaymentResponseData response, T request);
    void onFailure(PaymentResponseData response, T request);
}
