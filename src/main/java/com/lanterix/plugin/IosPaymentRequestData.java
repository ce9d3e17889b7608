/*
 * Holds the fields of an app-store receipt on top of the shared PaymentRequestData fields and
 * turns them into a JSON object. The constructor fixes supplier id "APPLE", payment type "IOS" and
 * IP address "mobile", and starts eight receipt fields as empty strings. Setters overwrite those
 * fields, and toJSONObject serializes the inherited fields followed by the local ones.
 */
package com.lanterix.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class IosPaymentRequestData extends PaymentRequestData {

    public IosPaymentRequestData() {
        super();
        this.setSupplierId("APPLE");
        this.setPaymentTypeId("IOS");

        // Set IP Address
        // Always "mobile" for IOS / Android
        this.setIpAddress("mobile");

        // Empty defaults keep each receipt key present in the JSON output until a setter replaces
        // its value.
        this.bundleId = "";
        this.applicationVersion = "";
        this.quantity = "";
        this.productId = "";
        this.transactionId = "";
        this.purchaseDate = "";
        this.appItemId = "";
        this.webOrderLineItemId = "";
    }

    private String bundleId;
    private String applicationVersion;
    private String quantity;
    private String productId;
    private String transactionId;
    private String purchaseDate;
    private String appItemId;
    private String webOrderLineItemId;

    public String getBundleId() {
        return bundleId;
    }

    /**
     * Unlike the Android request data, these setters accept null. A null stored here makes
     * toJSONObject drop that key, because org.json's put removes the mapping for a null value.
     */
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getAppItemId() {
        return appItemId;
    }

    public void setAppItemId(String appItemId) {
        this.appItemId = appItemId;
    }

    public String getWebOrderLineItemId() {
        return webOrderLineItemId;
    }

    public void setWebOrderLineItemId(String webOrderLineItemId) {
        this.webOrderLineItemId = webOrderLineItemId;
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
            obj.put("BundleId", getBundleId());
            obj.put("ApplicationVersion", getApplicationVersion());
            obj.put("Quantity", getQuantity());
            obj.put("ProductId", getProductId());
            obj.put("TransactionId", getTransactionId());
            obj.put("PurchaseDate", getPurchaseDate());
            obj.put("AppItemId", getAppItemId());
            obj.put("WebOrderLineItemId", getWebOrderLineItemId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

}
