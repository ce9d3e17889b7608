/*
 * Holds the string fields every payment record carries, each starting as an empty string rather
 * than null. The JSON layout is left to subclasses through toJSONObject. PaymentLog reads vbID,
 * server and amount from the record to build the security code. It stores that code back with
 * setSecurityCode before posting toJSONObject's output.
 */
package com.lanterix.plugin;

import org.json.JSONObject;

/**
 * The fields a payment record shares on every store; each is empty until set.
 */
public abstract class PaymentRequestData {
    /**
     * The amount is kept as text and goes into the security code exactly as written, so 100 and
     * 100.00 give different codes.
     */
    private String amount = "";
    /**
     * browserName and machineName are private and have no setter, so in this class they keep their
     * empty value.
     */
    private String browserName = "";
    private String currencyCode = "";
    private String ipAddress = "";
    private String machineName = "";
    private String paymentTypeId = "";
    private String remark = "";
    /**
     * Filled by PaymentLog.CreateNewAndroidPayment, which overwrites any value set before the
     * call.
     */
    private String securityCode = "";
    private String server = "";
    private String supplierId = "";
    private String vbID = "";
    /**
     * The meaning of extra1 to extra5 is left to the subclasses and to how their toJSONObject
     * writes them.
     */
    private String extra1 = "";
    private String extra2 = "";
    private String extra3 = "";
    private String extra4 = "";
    private String extra5 = "";

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getBrowserName() { return browserName; }

    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    public String getMachineName() { return machineName; }

    public String getPaymentTypeId() { return paymentTypeId; }
    public void setPaymentTypeId(String paymentTypeId) { this.paymentTypeId = paymentTypeId; }

    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }

    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String securityCode) { this.securityCode = securityCode; }

    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }

    public String getSupplierId() { return supplierId; }
    public void setSupplierId(String supplierId) { this.supplierId = supplierId; }

    public String getVbID() { return vbID; }
    public void setVbID(String vbID) { this.vbID = vbID; }

    public String getExtra1() { return extra1; }
    public void setExtra1(String extra1) { this.extra1 = extra1; }

    public String getExtra2() { return extra2; }
    public void setExtra2(String extra2) { this.extra2 = extra2; }

    public String getExtra3() { return extra3; }
    public void setExtra3(String extra3) { this.extra3 = extra3; }

    public String getExtra4() { return extra4; }
    public void setExtra4(String extra4) { this.extra4 = extra4; }

    public String getExtra5() { return extra5; }
    public void setExtra5(String extra5) { this.extra5 = extra5; }

    /**
     * Builds the body that PaymentLog posts. It is called on the background thread, after the
     * security code has been set.
     */
    public abstract JSONObject toJSONObject();
}
