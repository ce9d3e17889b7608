/*
 * Holds the fields of a mobile store purchase on top of the shared PaymentRequestData fields and
 * turns them into a JSON object. The constructor fixes supplier id "GOOGLE", payment type
 * "ANDROID" and IP address "mobile", and starts the seven purchase fields as empty strings.
 * Setters then fill those fields from a completed purchase. toJSONObject is called last to
 * serialize both the inherited and the local fields.
 */
package com.lanterix.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPaymentRequestData extends PaymentRequestData {

    public AndroidPaymentRequestData() {
        super();
        this.setSupplierId("GOOGLE");
        this.setPaymentTypeId("ANDROID");

        // Set IP Address
        // Always "mobile" for IOS / Android
        this.setIpAddress("mobile");

        // Starting from empty strings, together with setters that ignore null, means these seven
        // getters never return null.
        this.orderId = "";
        this.packageName = "";
        this.productId = "";
        this.purchaseTime = "";
        this.purchaseState = "";
        this.developerPayload = "";
        this.purchaseToken = "";
    }

    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String purchaseState;
    private String developerPayload;
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    /**
     * A null argument is ignored and the previous value is kept, so a purchase lacking an order id
     * still serializes as an empty string; every setter in this class follows the same rule.
     */
    public void setOrderId(String orderId) {
        if (orderId != null) {
            this.orderId = orderId;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        if (packageName != null) {
            this.packageName = packageName;
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        if (productId != null) {
            this.productId = productId;
        }
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        if (purchaseTime != null) {
            this.purchaseTime = purchaseTime;
        }
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(String purchaseState) {
        if (purchaseState != null) {
            this.purchaseState = purchaseState;
        }
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        if (developerPayload != null) {
            this.developerPayload = developerPayload;
        }
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        if (purchaseToken != null) {
            this.purchaseToken = purchaseToken;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Amount", getAmount());
            obj.put("BrowserName", getBrowserName());
            obj.put("CurrencyCode", getCurrencyCode());
            obj.put("IPAddress", getIpAddress());
            obj.put("MachineName", getMachineName());
            obj.put("PaymentTypeId", getPaymentTypeId());
            obj.put("Remark", getRemark());
            obj.put("SecurityCode", getSecurityCode());
            obj.put("Server", getServer());
            obj.put("SupplierId", getSupplierId());
            obj.put("VBID", getVbID());
            obj.put("Extra1", getExtra1());
            obj.put("Extra2", getExtra2());
            obj.put("Extra3", getExtra3());
            obj.put("Extra4", getExtra4());
            obj.put("Extra5", getExtra5());
            obj.put("DeveloperPayload", getDeveloperPayload());
            obj.put("OrderId", getOrderId());
            obj.put("PackageName", getPackageName());
            obj.put("ProductId", getProductId());
            obj.put("PurchaseState", getPurchaseState());
            obj.put("PurchaseTime", getPurchaseTime());
            obj.put("PurchaseToken", getPurchaseToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

}
