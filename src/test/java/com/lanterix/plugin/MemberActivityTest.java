/*
 * Tests MemberActivity, which shows member pages in a WebView. The CONTENT extra picks the page
 * under PAGES, and signed-in users get signed query parameters. A 15-entry options menu switches
 * pages, signs out, stops the service or closes. The page's WebViewClient takes special links that
 * start purchases, use Facebook and Firebase features, send SMS or open other apps. Helpers find
 * the WebView in the view tree and read what it loaded or showed.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
    /**
     * Every page address starts here; HOME loads it unchanged.
     */
    private static final String PAGES = "https://www.playzone.example/Mobile";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset plugin with game G1 and key K1, which enter the security
        // code, and with the login callback set so that sign-outs are logged in Plugin.events.
        Plugin.reset();
        PluginService.setParentActivity(Plugin.game());
        PluginService.setGame("G1");
        PluginService.setKey("K1");
        LoginActivity.setLoginCallback(Plugin.callback);
    }

    /**
     * Marks a user with the given id as signed in; without it pages load with no query string.
     */
    private static void signIn(int id) {
        User user = new User();
        user.setId(id);
        PluginService.setUser(user);
        PluginService.setAuthenticated(true);
    }

    private static MemberActivity page(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class).putExtra("CONTENT", content);
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    /**
     * Depth-first over children in order; returns the first WebView found, or null when the tree
     * holds none.
     */
    static WebView webView(View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String loaded(Activity activity) {
        return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** Hands a link to the page's WebViewClient, as the page does when it is tapped; answers what it shows. */
    private static String tap(Activity activity, String url) {
        WebView view = webView(activity.getWindow().getDecorView());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // Every tapped link must be taken over by the client. The answer is the data last shown
        // with loadDataWithBaseURL, or null if none was ever shown, so a tap that shows nothing
        // returns an earlier tap's text.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static String md5(String text) throws Exception {
        // %032x pads with leading zeros to 32 hex digits, which BigInteger alone would drop when
        // the digest starts with a zero byte; signum 1 keeps the number positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))));
    }

    @Test
    public void signedInPagesCarryTheSignedParameters() throws Exception {
        signIn(5);
        PluginService.setLang("TH");
        MemberActivity activity = page("EVENT");
        String url = loaded(activity);
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // TimeCode is the UTC minute as yyyyMMddHHmm, checked to lie within two minutes of now;
        // SecurityCode is the MD5 of id, game, time code and key joined by underscores, as in
        // 5_G1_<time>_K1.
        String timeCode = url.replaceAll(".*TimeCode=(\\d+).*", "$1");
        assertTrue(Math.abs(utc.parse(timeCode).getTime() - new Date().getTime()) < 120000);
        assertEquals(PAGES + "/Event?UserId=5&GameCode=G1&TimeCode=" + timeCode + "&SecurityCode=" + md5("5_G1_" + timeCode + "_K1")
                + "&Lang=TH&V=" + PluginService.getVersion() + "&GV=1.0.0", url);
        assertEquals("Playzone " + PluginService.getVersion(), activity.getActionBar().getTitle());
    }

    @Test
    public void eachContentKeyLoadsItsPageAndSignedOutTheBareUrl() {
        String[][] pages = { { "HOME", "" }, { "ANNOUNCEMENT", "/Announcement" }, { "EVENT", "/Event" }, { "WEBSITE", "/Website" },
                { "GUIDE", "/Guide" }, { "PROFILE", "/UserProfile" }, { "REFILL", "/Refill" }, { "EXCHANGE", "/Exchange" },
                { "HISTORY", "/History" }, { "CONTACT", "/Contact" }, { "ABOUT", "/About" }, { "SEVENT", "/SpecialEvent" },
                { "SERIAL", "/Serial" } };
        // Signed out, each key loads PAGES plus its path with no parameters; the key is the
        // assertion message, so a failure names it.
        for (String[] page : pages) {
            assertEquals(page[0], PAGES + page[1], loaded(page(page[0])));
        }
    }

    @Test
    public void optionsMenuShowsItsFifteenEntriesAndActs() throws Exception {
        PluginService.setLang("TH");
        MemberActivity activity = page("HOME");
        Menu menu = shadowOf(activity).getOptionsMenu();
        // With language TH the titles are Thai; entry 6 loads the Refill page and entry 15 closes
        // the activity.
        assertEquals(15, menu.size());
        assertEquals("ประกาศ", menu.findItem(1).getTitle());
        assertEquals("เติมเงิน", menu.findItem(6).getTitle());
        assertEquals("แลกเงินเข้าเกมส์", menu.findItem(7).getTitle());
        assertEquals("กลับเข้าสู่เกม", menu.findItem(15).getTitle());

        shadowOf(activity).clickMenuItem(6);
        assertEquals(PAGES + "/Refill", loaded(activity));
        shadowOf(activity).clickMenuItem(15);
        assertTrue(activity.isFinishing());

        // Plugin.start runs first so a service and an event log exist; entry 13 signs out and
        // entry 14 stops the service, each closing the activity, and the events are expected in
        // that order.
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        signIn(9);
        activity = page("HOME");
        shadowOf(activity).clickMenuItem(13);
        assertFalse(PluginService.isAuthenticated());
        assertTrue(activity.isFinishing());
        activity = page("HOME");
        shadowOf(activity).clickMenuItem(14);
        assertTrue(shadowOf(PluginService.service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
        assertEquals(Plugin.events.toString(), "[loggedOut:VB, serviceStop]", Plugin.events.toString());
    }

    @Test
    public void windowLinksSignOutStopAndClose() throws Exception {
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        signIn(9);
        MemberActivity activity = page("HOME");
        // These links act like menu entries 13, 14 and 15.
        tap(activity, "https://www.playzone.example/Mobile/LogOut");
        assertFalse(PluginService.isAuthenticated());
        assertTrue(activity.isFinishing());
        activity = page("HOME");
        tap(activity, "https://www.playzone.example/Mobile/StopService");
        assertTrue(shadowOf(PluginService.service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
        activity = page("HOME");
        tap(activity, "https://www.playzone.example/Mobile/CloseWindow");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inAppPurchaseLinkStartsThePurchaseOrShowsInvalidParams() {
        MemberActivity activity = page("HOME");
        // With SKU, UserId, ServerCode and ServiceCode present the purchase activity starts, and
        // the ServiceCode a%20b arrives in the KEY extra as a+b; missing parameters show Invalid
        // Params with the query and start nothing.
        tap(activity, "https://www.playzone.example/Mobile/InAppPurchase?SKU=thb_35&UserId=5&ServerCode=S1&ServiceCode=a%20b");
        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("thb_35", purchase.getStringExtra("SKU"));
        assertEquals("5", purchase.getStringExtra("userId"));
        assertEquals("S1", purchase.getStringExtra("serverCode"));
        assertEquals("a+b", purchase.getStringExtra("KEY"));

        assertEquals("Invalid Params : SKU=thb_35&UserId=5", tap(activity, "https://www.playzone.example/Mobile/InAppPurchase?SKU=thb_35&UserId=5"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void facebookLinksShowLogAndOpen() {
        MemberActivity activity = page("HOME");
        // FBHashCode shows the plugin's hash code, and FBSdkVersion shows the SDK version, <br>
        // and app_id.
        String hashCode = tap(activity, "https://www.playzone.example/Mobile/FBHashCode");
        assertEquals(PluginService.getFacebookHashCode(), hashCode);
        assertEquals(FacebookSdk.getSdkVersion() + "<br>123", tap(activity, "https://www.playzone.example/Mobile/FBSdkVersion?app_id=123"));

        // FBLogEvent logs a purchase in which sku thb35 gives amount 35.0, Currency sets the
        // currency and the content id joins server and user as S1-5.
        tap(activity, "https://www.playzone.example/Mobile/FBLogEvent?SKU=thb35&Currency=THB&UserId=5&ServerCode=S1");
        Bundle logged = PluginService.getAppEventsLogger().getLoggedPurchases().get(0);
        assertEquals("35.0", logged.getString("amount"));
        assertEquals("THB", logged.getString("currency"));
        assertEquals("S1-5", logged.getString("fb_content_id"));

        ShadowLog.clear();
        tap(activity, "https://www.playzone.example/Mobile/FBAppLink?app_id=123");
        assertEquals("null", ShadowLog.getLogsForTag("FBAppLink").get(0).msg);

        // DeepLink takes the percent-encoded target as the whole query, opens it and finishes; a
        // fresh page is built next because this one is finishing.
        tap(activity, "https://www.playzone.example/Mobile/DeepLink?https%3A%2F%2Fshop.example%2Fitem");
        assertTrue(activity.isFinishing());
        assertEquals("https://shop.example/item", shadowOf(app).getNextStartedActivity().getDataString());

        tap(page("HOME"), "https://www.playzone.example/Mobile/FBMessage?ID=123");
        Intent messenger = shadowOf(app).getNextStartedActivity();
        assertEquals("fb-messenger://user/123", messenger.getDataString());
    }

    @Test
    public void firebaseLinksNeedPlayServices() {
        MemberActivity activity = page("HOME");
        // Until a package named com.google.android.gms is installed, both links answer Firebase is
        // not available; afterwards Firebase shows the token and the topic links subscribe and
        // unsubscribe, reporting each.
        assertEquals("Firebase is not available", tap(activity, "https://www.playzone.example/Mobile/Firebase"));
        assertEquals("Firebase is not available", tap(activity, "https://www.playzone.example/Mobile/FirebaseSubscribe?topic=news"));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tap(activity, "https://www.playzone.example/Mobile/Firebase"));
        assertEquals("Subscribe to news", tap(activity, "https://www.playzone.example/Mobile/FirebaseSubscribe?topic=news"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertEquals("Unsubscribe from news", tap(activity, "https://www.playzone.example/Mobile/FirebaseUnsubscribe?topic=news"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));
    }

    @Test
    public void smsStoreAndOtherLinks() {
        MemberActivity activity = page("HOME");
        // An sms link becomes ACTION_SENDTO to smsto: with the number, and the decoded body goes
        // in sms_body.
        tap(activity, "sms:4567?body=hi%20there");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4567", sms.getDataString());
        assertEquals("hi there", sms.getStringExtra("sms_body"));

        // A store link opens outside the page and the WebView then shows the blank page, while
        // other links on the page host load in the WebView unchanged.
        tap(activity, "https://play.google.com/store/apps/details?id=x");
        assertEquals("https://play.google.com/store/apps/details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("http://about:blank", loaded(activity));

        tap(activity, "https://www.playzone.example/Mobile/Guide?page=2");
        assertEquals("https://www.playzone.example/Mobile/Guide?page=2", loaded(activity));
    }
}
