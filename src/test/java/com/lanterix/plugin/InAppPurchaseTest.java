/*
 * Tests the purchase flow: MainActivity.ShowInAppPurchase starts InAppPurchaseActivity, which
 * talks to the billing service installed by StoreBillingService. After a paid buy, the activity is
 * expected to consume the item, record a payment on PortalServer and log the purchase. Outcomes
 * reach the callback from background work, so tests wait with Await.until, which runs the main
 * looper. The last tests call PaymentLog directly and check Android and iOS payment JSON.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanterix.plugin.util.IabResult;
import com.lanterix.plugin.util.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.PortalServer;
import standin.StoreBillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in step by onFinished, so index i of both lists belongs to the same call; a failure
     * pairs with a null purchase.
     */
    private final List<IabResult> results = new ArrayList<IabResult>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final InAppPurchaseCallback callback = new InAppPurchaseCallback() {
        @Override
        public void onFinished(IabResult result, Purchase purchase) {
            results.add(result);
            purchases.add(purchase);
        }
    };

    @Before
    public void setUp() throws Exception {
        Plugin.reset();
    }

    @After
    public void unpaid() {
        // paid is static, so it is reset after each test to leave the next store unpaid.
        StoreBillingService.paid = false;
    }

    /**
     * ShowInAppPurchase only starts an activity, so the started intent is taken and built into a
     * live InAppPurchaseActivity; 77 and S1 come back as the record's VBID and Server, and e1 to
     * e5 as Extra1 to Extra5.
     */
    private InAppPurchaseActivity buy(String sku) {
        MainActivity.ShowInAppPurchase(Plugin.game(), "77", "S1", "store-key", sku, callback, "e1", "e2", "e3", "e4", "e5");
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InAppPurchaseActivity.class, started).setup().get();
    }

    @Test
    public void unpaidStoreCancelsTheBuyAndNothingIsRecorded() throws Exception {
        StoreBillingService.install();
        // Records from earlier tests may remain, so the count is taken first; an unpaid buy must
        // add none.
        int recorded = PortalServer.getPayments().size();
        InAppPurchaseActivity activity = buy("thb_35");
        Await.until(() -> !results.isEmpty());
        assertTrue(results.get(0).isFailure());
        assertNull(purchases.get(0));
        assertTrue(activity.isFinishing());
        assertEquals(recorded, PortalServer.getPayments().size());
    }

    @Test
    public void paidBuyIsConsumedRecordedAndLogged() throws Exception {
        StoreBillingService store = StoreBillingService.install();
        StoreBillingService.paid = true;
        InAppPurchaseActivity activity = buy("thb35");
        // Waits until the activity opens the store's buy screen, then hands the result back
        // through onActivityResult with the same request code, as the system does when the user
        // finishes paying.
        Await.until(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buyScreen = shadowOf(activity).getLastIntentSenderRequest();
        Intent bought = shadowOf(app).getNextStartedActivity();
        activity.onActivityResult(buyScreen.requestCode, Activity.RESULT_OK, bought);
        Await.until(() -> !results.isEmpty());

        assertFalse(results.get(0).isFailure());
        Purchase purchase = purchases.get(0);
        assertEquals("thb35", purchase.getSku());
        // An empty purchase list from the store shows that the item was consumed.
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(activity.isFinishing());

        // The payment is recorded in the background and older records can remain, so the wait
        // lasts until the last record carries this purchase's order id.
        Await.until(() -> PortalServer.getPayments().size() > 0
                && PortalServer.getPayments().get(PortalServer.getPayments().size() - 1).optString("OrderId").equals(purchase.getOrderId()));
        JSONObject record = PortalServer.getPayments().get(PortalServer.getPayments().size() - 1);
        // For sku thb35 the record holds Amount 35 in USD, and the logged purchase below shows
        // 35.0 with content id S1-77, server and user joined by a dash.
        assertEquals("35", record.getString("Amount"));
        assertEquals("USD", record.getString("CurrencyCode"));
        assertEquals("S1", record.getString("Server"));
        assertEquals("77", record.getString("VBID"));
        assertEquals("e1|e2|e3|e4|e5", record.getString("Extra1") + "|" + record.getString("Extra2") + "|"
                + record.getString("Extra3") + "|" + record.getString("Extra4") + "|" + record.getString("Extra5"));
        assertEquals(app.getPackageName(), record.getString("PackageName"));
        assertEquals("thb35", record.getString("ProductId"));
        assertEquals("0", record.getString("PurchaseState"));
        // PurchaseTime is the store's millisecond time formatted in the default time zone; Remark
        // holds the unparsed purchase JSON.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS").format(new Date(purchase.getPurchaseTime())), record.getString("PurchaseTime"));
        assertEquals(purchase.getToken(), record.getString("PurchaseToken"));
        assertEquals("77", record.getString("DeveloperPayload"));
        assertEquals(purchase.getOriginalJson(), record.getString("Remark"));

        assertEquals("35.0", PluginService.getAppEventsLogger().getLoggedPurchases().get(0).getString("amount"));
        assertEquals("S1-77", PluginService.getAppEventsLogger().getLoggedPurchases().get(0).getString("fb_content_id"));
    }

    @Test
    public void deviceWithoutBillingFinishesWithAFailure() throws Exception {
        // Binding to the billing action fails, so the activity must finish with a failure whose
        // message contains unavailable.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        InAppPurchaseActivity activity = buy("thb35");
        Await.until(() -> !results.isEmpty());
        assertTrue(results.get(0).isFailure());
        assertTrue(results.get(0).getMessage().contains("unavailable"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentLogRecordsTheSignedRecordAndReportsARefusal() throws Exception {
        final List<String> answers = new ArrayList<String>();
        PaymentLogCallback<AndroidPaymentRequestData> log = new PaymentLogCallback<AndroidPaymentRequestData>() {
            public void onSuccess(PaymentResponseData response, AndroidPaymentRequestData request) { answers.add("id:" + response.getId()); }
            public void onFailure(PaymentResponseData response, AndroidPaymentRequestData request) { answers.add(response.getErrorMessage()); }
        };
        AndroidPaymentRequestData good = new AndroidPaymentRequestData();
        good.setAmount("0.99");
        good.setVbID("77");
        good.setServer("S1");
        // On success the callback gets an id equal to the number of payments recorded, the new one
        // included; an amount such as .3.5 is refused with Invalid Amount.
        new PaymentLog().CreateNewAndroidPayment(log, good);
        Await.until(() -> answers.size() == 1);
        assertEquals("id:" + PortalServer.getPayments().size(), answers.get(0));

        AndroidPaymentRequestData bad = new AndroidPaymentRequestData();
        bad.setAmount(".3.5");
        new PaymentLog().CreateNewAndroidPayment(log, bad);
        Await.until(() -> answers.size() == 2);
        assertEquals("Invalid Amount", answers.get(1));
    }

    @Test
    public void paymentRecordsCarryTheirStoreAndFields() throws Exception {
        AndroidPaymentRequestData android = new AndroidPaymentRequestData();
        android.setOrderId("GPA.1");
        // Setting null after GPA.1 keeps GPA.1; unset fields such as Amount and Extra5 serialise
        // as empty strings, and the store, platform and address fields are filled without setters.
        // Android records hold 23 keys, iOS records 24.
        android.setOrderId(null);
        JSONObject a = android.toJSONObject();
        assertEquals("GOOGLE|ANDROID|mobile|GPA.1||", a.getString("SupplierId") + "|" + a.getString("PaymentTypeId") + "|"
                + a.getString("IPAddress") + "|" + a.getString("OrderId") + "|" + a.getString("Amount") + "|" + a.getString("Extra5"));
        assertEquals(23, a.length());

        IosPaymentRequestData ios = new IosPaymentRequestData();
        ios.setTransactionId("T1");
        ios.setAmount("1.99");
        JSONObject i = ios.toJSONObject();
        assertEquals("APPLE|IOS|mobile|T1|1.99|", i.getString("SupplierId") + "|" + i.getString("PaymentTypeId") + "|"
                + i.getString("IPAddress") + "|" + i.getString("TransactionId") + "|" + i.getString("Amount") + "|" + i.getString("BundleId"));
        assertEquals(24, i.length());
    }
}
