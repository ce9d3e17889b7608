/*
 * Robolectric tests of the portal features reached through MainActivity. These are the payment
 * page's WebView and its link handling, ValidateUser and GetAnnouncement against PortalServer
 * accounts and announcements, and a deep-link activity. The WebView checks read the shadow's last
 * loaded URL and call the page's WebViewClient directly. The deep link is resolved and launched
 * through the package manager, the way a browser would hand it on.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Plugin.reset();
    }

    /**
     * Returns the first ImageView in depth-first order, taken here as the payment page's close
     * button. Unlike Plugin.find, it also accepts subclasses.
     */
    private static ImageView closeButton(View root) {
        if (root instanceof ImageView) return (ImageView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = closeButton(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void refillPageSignsInKeepsTheCodeAndHandsItOnClose() throws Exception {
        final List<String> finished = new ArrayList<String>();
        MainActivity.ShowPayment(Plugin.game(), "77", "S1", new PaymentFinishedCallback() {
            @Override
            public void onActivityFinished(String result) {
                finished.add(result);
            }
        }, "e1", "e2");
        // ShowPayment starts PaymentActivity, and building it from that intent loads the home URL.
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity refill = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        WebView view = MemberActivityTest.webView(refill.getWindow().getDecorView());
        // The home URL carries the user id and server code. SecurityCode is the MD5 of "77_S1_"
        // followed by PluginService.token, and Extra1 to Extra5 follow, with the three unset
        // extras left empty.
        String home = "https://www.gameportal.example/MobileRefill/DirectLogin?UserId=77&ServerCode=S1&SecurityCode="
                + MemberActivityTest.md5("77_S1_" + PluginService.token) + "&Extra1=e1&Extra2=e2&Extra3=&Extra4=&Extra5=";
        assertEquals(home, shadowOf(view).getLastLoadedUrl());

        // Portal Index2 pages are not overridden, so they load in the WebView, and their Code
        // parameter, X42, is kept.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.gameportal.example/MobileRefill/Index2?Code=X42"));
        view.loadUrl("https://www.gameportal.example/MobileRefill/Index2?Code=X42");
        // Back returns the WebView to the home URL.
        refill.onBackPressed();
        assertEquals(home, shadowOf(view).getLastLoadedUrl());

        // An sms: link is handled by sending the text directly. The number before "?" is the
        // destination, and the body is URL-decoded, so "%20" becomes a space.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:4567?body=REFILL%2035"));
        assertEquals("4567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("REFILL 35", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // TwoC2PRedirect links go to another activity, with that URL as its data.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.gameportal.example/MobileRefill/TwoC2PRedirect?t=1"));
        assertEquals("https://www.gameportal.example/MobileRefill/TwoC2PRedirect?t=1", shadowOf(app).getNextStartedActivity().getDataString());

        // Closing finishes the page and passes the kept code X42 to the callback exactly once.
        closeButton(refill.getWindow().getDecorView()).performClick();
        assertTrue(refill.isFinishing());
        assertEquals("[X42]", finished.toString());
    }

    @Test
    public void validateUserKnowsThePortalsAccounts() {
        int id = PortalServer.addAccount("valid" + System.nanoTime() % 100000, "secret1");
        // The id is passed as a string. 999999 is expected to be unknown to the portal.
        assertTrue(MainActivity.ValidateUser(String.valueOf(id)));
        assertFalse(MainActivity.ValidateUser("999999"));
    }

    @Test
    public void announcementReachesTheCallback() throws Exception {
        // The text for server S1 in "TH" has a newline, which should come through unchanged.
        PortalServer.setAnnouncement("S1", "TH", "Server 5 maintenance 02:00-04:00\nBack at 04:00");
        final List<String> answers = new ArrayList<String>();
        MainActivity.GetAnnouncementCallback callback = new MainActivity.GetAnnouncementCallback() {
            @Override
            public void onFinished(String announcement) {
                answers.add(announcement);
            }
        };
        MainActivity.GetAnnouncement("S1", "ANDROID", "TH", callback);
        Await.until(() -> answers.size() == 1);
        // An unknown server answers with an empty string, not null, which is why the list prints
        // as ", ]".
        MainActivity.GetAnnouncement("S9", "ANDROID", "TH", callback);
        Await.until(() -> answers.size() == 2);
        assertEquals("[Server 5 maintenance 02:00-04:00\nBack at 04:00, ]", answers.toString());
    }

    @Test
    public void deepLinkOpensTheAppTheStoreOrTheUrl() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // With checkActivities on, starting an intent that nothing resolves fails, so each
        // expected target is registered first.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/p"));
        packages.addResolveInfoForIntent(web, browser());

        // The app is not installed and only the web URL resolves, so the link falls back to its
        // url parameter and finishes.
        Activity link = deepLink("other.game");
        assertEquals("https://example.com/p", shadowOf(link).getNextStartedActivity().getDataString());
        assertTrue(link.isFinishing());

        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=other.game")), browser());
        link = deepLink("other.game");
        assertEquals("market://details?id=other.game", shadowOf(link).getNextStartedActivity().getDataString());

        // Installing the package with a MAIN/LAUNCHER activity makes the link start that launcher
        // instead.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "other.game";
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName("other.game", "other.game.Start");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        link = deepLink("other.game");
        assertEquals(launcher, shadowOf(link).getNextStartedActivity().getComponent());
        assertTrue(link.isFinishing());
    }

    /** The link as a browser hands it on: a VIEW intent that the package manager resolves. */
    private static Activity deepLink(String packageName) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.playzone.example/Mobile/DeepLink?package=" + packageName + "&url=https://example.com/p"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The target activity comes from the manifest's filter for this BROWSABLE VIEW URL, not
        // from a class named in the test.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(target.packageName, target.name);
        return Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent).create().get();
    }

    /**
     * A resolve entry under the name web.browser.Main, enough for the shadow package manager to
     * treat an intent as handled.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "web.browser";
        info.activityInfo.name = "web.browser.Main";
        return info;
    }
}
