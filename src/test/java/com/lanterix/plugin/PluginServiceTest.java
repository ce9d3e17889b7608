/*
 * Robolectric tests of the plugin as a host game sees it. They cover start-up (overlay permission
 * request, service start, bubble and login screen), sign-in by password, Facebook and Google
 * against PortalServer, automatic sign-in, sign-out, the bubble menu and stopping the service.
 * Each test drives the static MainActivity entry points or views found with Plugin.find. It then
 * checks Plugin.events, the static PluginService state and the views held by the shadow window
 * manager. Sign-in answers arrive asynchronously, so tests wait with Await.until before asserting.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.SignInButton;
import com.welvavex.runningHero.runningHero;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Plugin.reset();
    }

    /**
     * Views added through the window manager, which is where the bubble and menu overlays are
     * found.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ImageView bubble() {
        // The bubble is the ImageView overlay whose context is the current PluginService.service.
        // It is null once the service is cleared or the view is removed.
        for (View view : overlays()) if (view instanceof ImageView && view.getContext() == PluginService.service) return (ImageView) view;
        return null;
    }

    private LinearLayout menu() {
        // The menu is matched the same way as a LinearLayout overlay. It is null before the menu
        // opens and after its removal.
        for (View view : overlays()) if (view instanceof LinearLayout && view.getContext() == PluginService.service) return (LinearLayout) view;
        return null;
    }

    /**
     * Fills the AutoCompleteTextView with the name and the plain EditText with the password;
     * find's exact-class match keeps the two apart. It then clicks the button with the given
     * label.
     */
    private void signIn(LoginActivity login, String name, String password, String button) throws Exception {
        Plugin.find(login.getWindow().getDecorView(), AutoCompleteTextView.class, null).setText(name);
        Plugin.find(login.getWindow().getDecorView(), EditText.class, null).setText(password);
        Plugin.find(login.getWindow().getDecorView(), Button.class, button).performClick();
        // Any callback, success or failure, ends the wait, so callers check which one arrived.
        Await.until(() -> !Plugin.events.isEmpty());
    }

    private PluginService signedInService(Activity game) throws Exception {
        // The nanoTime suffix keeps names apart between runs. For example, nanoTime ending in
        // 1234567 gives "menu34567".
        int id = PortalServer.addAccount("menu" + System.nanoTime() % 100000, "secret1");
        PluginService service = Plugin.start(game, "VB", null, null, "EN");
        User user = new User();
        user.setId(id);
        // The signed-in state is set directly rather than through the login screen, so only the
        // user id ties it to the portal account.
        PluginService.setUser(user);
        PluginService.setAuthenticated(true);
        return service;
    }

    @Test
    public void startFetchesTheAppIdAsksForTheOverlayAndThenShowsBubbleAndLogin() throws Exception {
        // Game code G1 maps to a Facebook app id, which creating the service should apply to
        // FacebookSdk.
        PortalServer.setFacebookAppId("G1", "fb-app-77");
        Activity game = Plugin.game();
        MainActivity.StartPluginService(null, game, Plugin.callback, "VB", "G1", "K1", null, null, "TH");
        // The overlay permission is not granted here, so the game first opens MainActivity rather
        // than the service.
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
        // MainActivity asks for the overlay settings screen, and no service starts until that
        // result comes back.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertNull(shadowOf(app).peekNextStartedService());

        // Granting the permission and then delivering RESULT_OK makes MainActivity start the
        // service and finish itself.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PluginService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(PluginService.class, started).create();
        assertEquals("fb-app-77", FacebookSdk.getApplicationId());
        assertEquals(View.VISIBLE, bubble().getVisibility());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the login screen is started from a service
        // context, not an Activity.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("TH", PluginService.getLang());

        // With a user already signed in, a second start is expected to end with the menu attached
        // to the window.
        PluginService.setUser(new User());
        PluginService.setAuthenticated(true);
        MainActivity.StartPluginService(null, game, Plugin.callback, "VB", "G1", "K1", null, null, "TH");
        Await.until(() -> menu() != null && menu().isAttachedToWindow());
    }

    @Test
    public void deprecatedStartsReachTheSameService() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Activity game = Plugin.game();
        // The seven-argument form has no parent class and no language and falls back to "EN". The
        // eight-argument form on the next call stores "TH" and the new key K3.
        MainActivity.StartPluginService(game, Plugin.callback, "VB", "G2", "K2", null, null);
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(PluginService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("EN", PluginService.getLang());
        assertEquals("G2", PluginService.getGame());
        MainActivity.StartPluginService(game, Plugin.callback, "VB", "G3", "K3", null, null, "TH");
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("TH", PluginService.getLang());
        assertEquals("K3", PluginService.getKey());
    }

    @Test
    public void registerThenSignInWithTheKeyboardsDone() throws Exception {
        Activity game = Plugin.game();
        Plugin.start(game, "VB", null, null, "EN");
        String name = "reg" + System.nanoTime() % 100000;
        LoginActivity login = Plugin.loginScreen();
        // Register creates a new portal account, whose id the test expects to be above 1000, and
        // signs in with it.
        signIn(login, name, "secret1", "Register");
        assertEquals("success:" + Plugin.signedIn.getId(), Plugin.events.get(0));
        assertTrue(Plugin.signedIn.getId() > 1000);
        assertTrue(PluginService.isAuthenticated());
        assertEquals(name, PluginService.getCurrentUser().getUserName());
        assertTrue(login.isFinishing());

        Plugin.events.clear();
        // ShowPopup is called while signed in. A new LoginActivity is then built directly for the
        // second sign-in.
        PluginService.service.ShowPopup();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Plugin.find(again.getWindow().getDecorView(), AutoCompleteTextView.class, null).setText(name);
        EditText password = Plugin.find(again.getWindow().getDecorView(), EditText.class, null);
        password.setText("secret1");
        // IME_ACTION_DONE on the password field submits the form the same way the Sign In button
        // does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("success:" + Plugin.signedIn.getId(), Plugin.events.get(0));
        assertEquals(name, Plugin.signedIn.getUserName());
    }

    @Test
    public void wrongPasswordAndTakenNameAreRefusedInRed() throws Exception {
        String name = "wrong" + System.nanoTime() % 100000;
        PortalServer.addAccount(name, "secret1");
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        LoginActivity login = Plugin.loginScreen();
        signIn(login, name, "secret2", "Sign In");
        assertEquals("failure:Wrong password", Plugin.events.get(0));
        TextView error = Plugin.find(login.getWindow().getDecorView(), TextView.class, "Wrong password");
        // The failure reason also appears on the screen as a red TextView.
        assertEquals(Color.RED, error.getCurrentTextColor());
        assertFalse(PluginService.isAuthenticated());
        // After a failure the screen stays open, so the same activity is used for the next two
        // attempts.
        assertFalse(login.isFinishing());

        Plugin.events.clear();
        // Register with an existing name fails even though the password is correct.
        signIn(login, name, "secret1", "Register");
        assertEquals("failure:Username already exists", Plugin.events.get(0));
        Plugin.events.clear();
        signIn(login, "nobody" + System.nanoTime() % 100000, "secret1", "Sign In");
        assertEquals("failure:Username not found", Plugin.events.get(0));
    }

    @Test
    public void shortOrEmptyFieldsShowTheirErrorAndSendNothing() throws Exception {
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        LoginActivity login = Plugin.loginScreen();
        AutoCompleteTextView name = Plugin.find(login.getWindow().getDecorView(), AutoCompleteTextView.class, null);
        EditText password = Plugin.find(login.getWindow().getDecorView(), EditText.class, null);
        Button signIn = Plugin.find(login.getWindow().getDecorView(), Button.class, "Sign In");

        // Empty fields: the name reports "This field is required" and the password reports a
        // length error.
        signIn.performClick();
        assertEquals("This field is required", name.getError().toString());
        assertEquals("Invalid Password Length", password.getError().toString());

        // "abc" is too short for a name, while the seven-character "secret1" passes, so only the
        // name shows an error.
        name.setText("abc");
        password.setText("secret1");
        signIn.performClick();
        assertEquals("Invalid Username Length", name.getError().toString());
        assertNull(password.getError());

        name.setText("longenough");
        // The longer name now passes and a three-character password fails.
        password.setText("abc");
        signIn.performClick();
        assertNull(name.getError());
        assertEquals("Invalid Password Length", password.getError().toString());

        // Waiting and draining the main looper gives any request that was sent time to call back.
        // The list stays empty because the validation errors stop the form from being sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Plugin.events.isEmpty());
    }

    @Test
    public void facebookAndGoogleButtonsSignInThroughThePortal() throws Exception {
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        LoginActivity login = Plugin.loginScreen();
        // With a current token, the Facebook button signs in with the token's id and sets scope
        // "FB".
        AccessToken.setCurrentAccessToken(new AccessToken("fb-42", "fb42@example.com"));
        Plugin.find(login.getWindow().getDecorView(), LoginButton.class, null).performClick();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("fb-42", Plugin.signedIn.getFacebookId());
        assertEquals("FB", LoginActivity.getScope());
        int facebookAccount = Plugin.signedIn.getId();

        Plugin.events.clear();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A token whose second argument is null still signs in, with its own id.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-43", null));
        Plugin.find(login.getWindow().getDecorView(), LoginButton.class, null).performClick();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("fb-43", Plugin.signedIn.getFacebookId());

        // Reset and restart so the Google sign-in begins from fresh static state.
        Plugin.reset();
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        login = Plugin.loginScreen();
        GoogleSignInApi.chooseAccount(new GoogleSignInAccount("gg-7", "gg7@example.com"));
        Plugin.find(login.getWindow().getDecorView(), SignInButton.class, null).performClick();
        // The Google button starts a sign-in screen for result. Returning RESULT_OK with that
        // intent as data completes it with the account chosen above.
        ShadowActivity.IntentForResult signInScreen = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signInScreen.intent, Activity.RESULT_OK, signInScreen.intent);
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("gg-7", Plugin.signedIn.getGoogleId());
        assertEquals("GG", LoginActivity.getScope());
        // The Google account gets a different portal id from the Facebook account.
        assertTrue(Plugin.signedIn.getId() != facebookAccount);
        assertTrue(PluginService.isAuthenticated());
    }

    @Test
    public void facebookWithoutAnAccountIsCancelled() throws Exception {
        Plugin.start(Plugin.game(), "VB", null, null, "EN");
        LoginActivity login = Plugin.loginScreen();
        // reset cleared the current token, so the Facebook button shows "Cancelled." and does not
        // authenticate.
        Plugin.find(login.getWindow().getDecorView(), LoginButton.class, null).performClick();
        assertNotNull(Plugin.find(login.getWindow().getDecorView(), TextView.class, "Cancelled."));
        assertFalse(PluginService.isAuthenticated());
    }

    @Test
    public void automaticSignInWithTheGivenAccountAndStartOfTheParentClass() throws Exception {
        String name = "auto" + System.nanoTime() % 100000;
        int id = PortalServer.addAccount(name, "secret1");
        Activity game = Plugin.game();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Passing a parent class plus a name and password asks for sign-in without any input from
        // the user.
        MainActivity.StartPluginService(runningHero.class, game, Plugin.callback, "VB", "G1", "K1", name, "secret1", "EN");
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(PluginService.class, shadowOf(app).getNextStartedService()).create();
        // The login screen is created before waiting, since the automatic sign-in is expected to
        // run once it exists.
        Plugin.loginScreen();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("success:" + id, Plugin.events.get(0));
        // After the sign-in succeeds, the given parent class runningHero is started.
        Intent parent = shadowOf(app).getNextStartedActivity();
        assertEquals(runningHero.class.getName(), parent.getComponent().getClassName());

        Plugin.reset();
        // With scope FB the username argument carries the Facebook id, and with GG the Google id.
        Plugin.start(Plugin.game(), "FB", "fb-auto", "auto@example.com", "EN");
        Plugin.loginScreen();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("fb-auto", Plugin.signedIn.getFacebookId());

        Plugin.reset();
        Plugin.start(Plugin.game(), "GG", "gg-auto", "gg@example.com", "EN");
        Plugin.loginScreen();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("gg-auto", Plugin.signedIn.getGoogleId());
    }

    @Test
    public void signOutClearsTheUserAndWaitsForTheMenusFade() throws Exception {
        Activity game = Plugin.game();
        PluginService service = signedInService(game);
        LoginActivity.setScope("VB");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "a@b.c"));
        // With no menu fading, LogOut at once clears the user, the scope and the Facebook token
        // and reports the old scope.
        MainActivity.LogOut(game);
        assertNull(PluginService.getCurrentUser());
        assertNull(LoginActivity.getScope());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(PluginService.isAuthenticated());
        assertEquals("loggedOut:VB", Plugin.events.get(0));

        Plugin.events.clear();
        LoginActivity.setScope("GG");
        User user = new User();
        PluginService.setUser(user);
        PluginService.setAuthenticated(true);
        MainActivity.ShowLoginDialog(game);
        assertNotNull(menu());
        // HideMenu starts the menu's fade, which isFadingMenu reports.
        service.HideMenu(null);
        assertTrue(service.isFadingMenu);
        // LogOut during the fade only sets isWaitForLogOut. The user stays authenticated and no
        // callback fires yet.
        MainActivity.LogOut(game);
        assertTrue(PluginService.isWaitForLogOut);
        assertTrue(PluginService.isAuthenticated());
        assertTrue(Plugin.events.isEmpty());
        // Advancing the main looper by two seconds lets the fade finish. The menu is then removed
        // and the deferred logout completes with the scope "GG".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(menu());
        assertFalse(PluginService.isAuthenticated());
        assertEquals("loggedOut:GG", Plugin.events.get(0));
    }

    @Test
    public void bubbleAndMenuFollowTheGameAndTheLanguage() throws Exception {
        Activity game = Plugin.game();
        Plugin.start(game, "VB", null, null, "EN");
        // Drops the login launch from start so that the next started activity is the one
        // ShowLoginDialog fires.
        shadowOf(app).clearNextStartedActivities();
        MainActivity.ShowBubble(false);
        assertEquals(View.GONE, bubble().getVisibility());
        MainActivity.ShowBubble(true);
        assertEquals(View.VISIBLE, bubble().getVisibility());

        // Not signed in yet, so ShowLoginDialog opens LoginActivity and no menu.
        MainActivity.ShowLoginDialog(game);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(menu());

        PluginService.setAuthenticated(true);
        PluginService.setUser(new User());
        // Once authenticated, a click on the bubble opens a menu of 15 items, the first labelled
        // "Announcement".
        bubble().performClick();
        LinearLayout menu = menu();
        assertEquals(15, menu.getChildCount());
        assertEquals("Announcement", ((TextView) menu.getChildAt(0)).getText().toString());

        // The second item opens MemberActivity with CONTENT "EVENT", and the menu is gone after
        // its fade.
        menu.getChildAt(1).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("EVENT", page.getStringExtra("CONTENT"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(menu());

        // Restarting with "TH" while still signed in brings the menu back, and its labels switch
        // to the Thai texts.
        MainActivity.StartPluginService(null, game, Plugin.callback, "VB", "G1", "K1", null, null, "TH");
        Await.until(() -> menu() != null);
        MainActivity.ShowLoginDialog(game);
        assertEquals("ประกาศ", ((TextView) menu().getChildAt(0)).getText().toString());
        assertEquals("กลับเข้าสู่เกม", ((TextView) menu().getChildAt(14)).getText().toString());
        // The last item, index 14, closes the menu after the fade.
        menu().getChildAt(14).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(menu());
    }

    @Test
    public void stopHidesTheBubbleStopsTheServiceAndTellsTheGame() throws Exception {
        Activity game = Plugin.game();
        PluginService service = signedInService(game);
        MainActivity.ShowLoginDialog(game);
        ImageView bubble = bubble();
        // StopService hides the bubble, removes the menu, stops the service itself, reports
        // serviceStop and clears the user.
        MainActivity.StopService(game);
        assertEquals(View.GONE, bubble.getVisibility());
        assertNull(menu());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("[serviceStop]", Plugin.events.toString());
        assertFalse(PluginService.isAuthenticated());
        assertNull(PluginService.getCurrentUser());
        // The shadow only records the stop, so onDestroy is called directly. It clears the static
        // service and removes the bubble overlay.
        service.onDestroy();
        assertNull(PluginService.service);
        assertFalse(overlays().contains(bubble));

        // A fresh start with credentials must sign in again after the service has been destroyed.
        String name = "next" + System.nanoTime() % 100000;
        int id = PortalServer.addAccount(name, "secret1");
        Plugin.events.clear();
        shadowOf(app).clearNextStartedActivities();
        Plugin.start(game, "VB", name, "secret1", "EN");
        Plugin.loginScreen();
        Await.until(() -> !Plugin.events.isEmpty());
        assertEquals("success:" + id, Plugin.events.get(0));
    }
}
