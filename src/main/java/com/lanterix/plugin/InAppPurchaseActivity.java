/*
 * Runs one in-app purchase inside a short-lived activity. onCreate reads the user, server, key,
 * SKU and five extra values from the launch intent, then chains asynchronous billing steps: helper
 * setup, inventory query, the purchase flow and consumption of the bought item. After consumption
 * it fills an AndroidPaymentRequestData, hands it to PaymentLog, may log a purchase analytics
 * event, and calls finishPayment, which reports to the static Callback and closes the activity.
 * onActivityResult forwards results to the helper, and onDestroy disposes it.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanterix.plugin.util.IabHelper;
import com.lanterix.plugin.util.IabResult;
import com.lanterix.plugin.util.Inventory;
import com.lanterix.plugin.util.Purchase;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

public class InAppPurchaseActivity extends Activity {
    // Debug tag, for logging
    static private String TAG = "com.lanterix.plugin";

    // Request code used when launching the purchase flow UI
    static private int REQUEST_CODE = 10001;

    // The helper object
    private IabHelper mHelper;

    // Current instance of IABCallback
    public static InAppPurchaseCallback Callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the purchase parameters
        final String userId = getIntent().getStringExtra("userId");
        // Each getStringExtra returns null when the caller omitted that extra. These values are
        // captured as finals because the nested listeners below read them after onCreate has
        // returned.
        final String serverCode = getIntent().getStringExtra("serverCode");
        final String base64EncodedPublicKey = getIntent().getStringExtra("KEY");
        final String SKU = getIntent().getStringExtra("SKU");
        final String extra1 = getIntent().getStringExtra("extra1");
        final String extra2 = getIntent().getStringExtra("extra2");
        final String extra3 = getIntent().getStringExtra("extra3");
        final String extra4 = getIntent().getStringExtra("extra4");
        final String extra5 = getIntent().getStringExtra("extra5");

        // The helper is built from the key passed in the intent and must exist before startSetup.
        // It is kept in a field so onActivityResult and onDestroy can reach it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Debug logging is switched on here unconditionally and is not tied to BuildConfig.DEBUG.
        mHelper.enableDebugLogging(true);

        // Initiate an "in app payments support" check with Google.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Every isFailure branch in this chain ends in finishPayment, which both reports
                // to Callback and finishes the activity.
                if (result.isFailure()) {
                    // start set-up failed
                    // - Since this callback is always called, even if set-up failed,
                    // it is important to check the returned IABResult~
                    Log.e(TAG, "Problem setting up In-app Billing: " + result);
                    // No purchase exists at this stage, so null is passed as the Purchase.
                    finishPayment(result, null);
                }
                else {
                    // start set-up successful
                    Log.e(TAG, "Setting up In-app Billing success: " + result);

                    // start query inventory
                    // - Since in-app billing is a REMOTE service, so, need to do it
                    // asynchronously.
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // The returned inventory is not consulted; a successful query only
                            // gates the launch of the purchase flow.
                            if (result.isFailure()) {
                                // Query Inventory Failure
                                Log.e(TAG, "Query Inventory Failure : " + result.getMessage());
                                finishPayment(result, null);
                            }
                            else {
                                // Query Inventory Success
                                Log.e(TAG, "Query Inventory Success : " + result.getMessage());

                                // Start the purchase flow
                                mHelper.launchPurchaseFlow(InAppPurchaseActivity.this, SKU, REQUEST_CODE,
                                        new IabHelper.OnIabPurchaseFinishedListener() {
                                            // The launched purchase screen returns its result
                                            // through onActivityResult below, which passes the
                                            // request code to the helper to match against
                                            // REQUEST_CODE.
                                            public void onIabPurchaseFinished(IabResult result, Purchase info) {

                                                if (result.isFailure()) {
                                                    // Purchase Error
                                                    Log.e(TAG, "Purchase Error : " + result.getMessage());
                                                    // finishPayment forwards whatever info the helper
                                                    // supplied to Callback, together with the failed
                                                    // result.
                                                    finishPayment(result, info);
                                                }
                                                else if (info.getSku().equals(SKU)) {
                                                    // Purchase Success
                                                    Log.e(TAG, "Purchase Success : " + SKU);

                                                    Log.e("userId", userId);
                                                    // Start the Consume Async
                                                    mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                                        @Override
                                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                            if (result.isFailure()) {
                                                                // Consume Failure
                                                                Log.e(TAG, "Consume Failure : " + result.getMessage());
                                                                // Consumption failed, so no payment record is built;
                                                                // the caller receives the failed result with the
                                                                // original purchase.
                                                                finishPayment(result, info);
                                                            }
                                                            else {
                                                                // Consume Success
                                                                Log.e(TAG, "Consume Success : " + SKU);

                                                                // create new payment request data
                                                                AndroidPaymentRequestData payment = new AndroidPaymentRequestData();

                                                                // Derives the amount from the SKU text by dropping
                                                                // "thb" and "usd", turning "_" into ".", and then
                                                                // dropping every "e". For example, "usd4_99" becomes
                                                                // "4_99" and then "4.99". The result must parse as a
                                                                // double for the analytics step below.
                                                                payment.setAmount(SKU.replace("thb", "").replace("usd", "").replace("_", ".").replace("e", ""));
                                                                // The currency code is fixed to USD whatever prefix
                                                                // the SKU had.
                                                                payment.setCurrencyCode("USD");
                                                                payment.setServer(serverCode);
                                                                payment.setVbID(userId);
                                                                payment.setExtra1(extra1);
                                                                payment.setExtra2(extra2);
                                                                payment.setExtra3(extra3);
                                                                payment.setExtra4(extra4);
                                                                payment.setExtra5(extra5);

                                                                // Remark takes the raw JSON from the consumed
                                                                // purchase object. The remaining purchase fields
                                                                // below come from info, the object returned by the
                                                                // purchase flow.
                                                                payment.setRemark(purchase.getOriginalJson());
                                                                payment.setDeveloperPayload(info.getDeveloperPayload());
                                                                payment.setOrderId(info.getOrderId());
                                                                payment.setPackageName(info.getPackageName());
                                                                // ProductId is the requested SKU, which equals
                                                                // info's SKU because of the check before
                                                                // consumption.
                                                                payment.setProductId(SKU);
                                                                payment.setPurchaseState(String.valueOf(info.getPurchaseState()));
                                                                // getPurchaseTime is treated as epoch milliseconds.
                                                                // The formatter uses the device's default time zone
                                                                // and locale and writes day/month/year, a 24-hour
                                                                // time, and a colon before the milliseconds.
                                                                Date date = new Date(info.getPurchaseTime());
                                                                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
                                                                payment.setPurchaseTime(formatter.format(date));
                                                                payment.setPurchaseToken(info.getToken());

                                                                // Success and failure are only written to the log.
                                                                // The flow goes on to finishPayment either way, and
                                                                // an exception from the call is caught so it cannot
                                                                // stop that.
                                                                PaymentLog log = new PaymentLog();
                                                                try {
                                                                    log.CreateNewAndroidPayment(new PaymentLogCallback<AndroidPaymentRequestData>() {
                                                                        @Override
                                                                        public void onSuccess(PaymentResponseData response, AndroidPaymentRequestData request) {
                                                                            String message = "Success:" + response.getId();
                                                                            Log.e("LanteRix", message);
                                                                        }

                                                                        @Override
                                                                        public void onFailure(PaymentResponseData response, AndroidPaymentRequestData request) {
                                                                            String message = "Failure:" + response.getErrorMessage();
                                                                            Log.e("LanteRix", message);
                                                                        }
                                                                    }, payment);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Facebook
                                                                if (LoginActivity.initFacebook(InAppPurchaseActivity.this)) {
                                                                    if (PluginService.getAppEventsLogger() != null) {
                                                                        Bundle parameters = new Bundle();
                                                                        parameters.putString("fb_currency", payment.getCurrencyCode());
                                                                        parameters.putString("fb_content_type", payment.getProductId());
                                                                        // The content id joins server and user with a dash;
                                                                        // for example, serverCode "s1" and userId "42" give
                                                                        // "s1-42".
                                                                        parameters.putString("fb_content_id", serverCode + "-" + userId);
                                                                        parameters.putString("fb_success", "1");

                                                                        // The amount string goes through a double into a
                                                                        // BigDecimal, so "4.99" becomes 4.99.
                                                                        // Currency.getInstance needs a valid ISO 4217 code,
                                                                        // which the fixed "USD" is.
                                                                        BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(payment.getAmount()));
                                                                        Currency currencyCode = Currency.getInstance(payment.getCurrencyCode());

                                                                        PluginService.getAppEventsLogger().logPurchase(amount, currencyCode, parameters);
                                                                    }
                                                                }

                                                                // finish activity
                                                                finishPayment(result, info);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }, userId
                                );
                            }
                        }
                    });
                }
            }
        });
    }


    // finish payment
    private void finishPayment(IabResult result, Purchase info) {
        // finish billing purchase
        Log.e(TAG, "Finish Payment");

        // send callback
        if (Callback != null) {
            // Callback is static and shared by every instance; when it is null the result is
            // dropped and the activity still finishes.
            Callback.onFinished(result, info);
        }

        // Finishing leads the framework to call onDestroy, where the helper is disposed.
        finish();
    }


    @Override
    public void onDestroy() {
        // Disposing and nulling the helper means any later onActivityResult finds mHelper null and
        // does nothing.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // Only results that the helper does not claim fall through to the superclass's
            // handling.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }
}
