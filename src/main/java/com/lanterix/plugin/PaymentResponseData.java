package com.lanterix.plugin;

/**
 * The portal's answer to a payment record: the record's new id, or why it was refused.
 */
public class PaymentResponseData {
    private final int id;
    private final String errorMessage;

    public PaymentResponseData(int id, String errorMessage) {
        this.id = id;
        this.errorMessage = errorMessage;
    }

    public int getId() { return id; }

    public String getErrorMessage() { return errorMessage; }
}
