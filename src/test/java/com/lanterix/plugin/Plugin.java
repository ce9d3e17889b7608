/*
 * Shared helper for the plugin tests. reset() starts PortalServer and clears all static state in
 * PluginService, LoginActivity, the Facebook token, the chosen Google account and the recorded
 * events; every test runs it first because that state would otherwise leak between tests. callback
 * turns each plugin callback into a string in events so tests can check what arrived and in what
 * order. start() calls MainActivity.StartPluginService and builds the service from the intent it
 * fires, and loginScreen() then builds the LoginActivity that the service launched.
 */
package com.lanterix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.welvavex.runningHero.runningHero;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import standin.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/** Puts the plugin in a known state and plays the host's part in starting it. */
final class Plugin {
    /**
     * Each callback appends one entry, such as "success:1001" or "failure:Wrong password". Tests
     * wait for this list to become non-empty and then read index 0.
     */
    static final List<String> events = new ArrayList<String>();
    /**
     * Set only by onAuthenticationSuccess, and left as the last signed-in user until reset.
     */
    static User signedIn;

    /**
     * onServiceStop records just "serviceStop". The other four callbacks append their argument
     * after the colon.
     */
    static final AuthenticationCallback callback = new AuthenticationCallback() {
        public void onAuthenticationSuccess(User u) { signedIn = u; events.add("success:" + u.getId()); }
        public void onAuthenticationFailure(String reason) { events.add("failure:" + reason); }
        public void onNotify(String message, String data) { events.add("notify:" + message); }
        public void onLoggedOut(String message) { events.add("loggedOut:" + message); }
        public void onServiceStop(String message) { events.add("serviceStop"); }
    };

    /**
     * Language goes back to "EN", which tests then expect as the default when no language is
     * passed.
     */
    static void reset() throws Exception {
        PortalServer.start();
        PluginService.service = null;
        PluginService.setParentClass(null);
        PluginService.setUser(null);
        PluginService.setAuthenticated(false);
        PluginService.isWaitForLogOut = false;
        PluginService.setLang("EN");
        PluginService.setAppEventsLogger(null);
        LoginActivity.setUsername(null);
        LoginActivity.setPassword(null);
        LoginActivity.setScope(null);
        AccessToken.setCurrentAccessToken(null);
        GoogleSignInApi.chooseAccount(null);
        events.clear();
        signedIn = null;
    }

    /**
     * Runs runningHero through setup (create, start, resume) so it can act as the host Activity.
     */
    static Activity game() {
        return Robolectric.buildActivity(runningHero.class).setup().get();
    }

    /** StartPluginService with the overlay permission granted, then the host starts the service. */
    static PluginService start(Activity game, String scope, String username, String password, String language) throws Exception {
        // With the overlay permission already granted, StartPluginService starts the service
        // directly instead of going through MainActivity's permission request.
        ShadowSettings.setCanDrawOverlays(true);
        final Application app = RuntimeEnvironment.getApplication();
        MainActivity.StartPluginService(null, game, callback, scope, "G1", "K1", username, password, language);
        // The service start can happen after StartPluginService returns, so wait until the app has
        // recorded a started service before taking it.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records started services but does not run them, so the service is built from
        // that intent and create() runs its onCreate.
        return Robolectric.buildService(PluginService.class, started).create().get();
    }

    /** The LoginActivity that the plugin started, created and shown. */
    static LoginActivity loginScreen() {
        // getNextStartedActivity consumes the intent, so each call takes the next launch in the
        // queue.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        // The match is on the exact class, not subclasses, so a search for EditText skips an
        // AutoCompleteTextView. The text check casts to TextView, so text must be null unless type
        // is a TextView class.
        if (root.getClass() == type && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The search is depth-first with children in index order, so the first match in layout
        // order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
