/*
 * Runs the plugin as a background service and keeps the game's settings and the signed-in user in
 * static fields, so activities and static helpers can reach them without a reference to the
 * service. onCreate sets up the Facebook SDK, adds a floating bubble through the window manager
 * and opens the popup at once. The popup opens LoginActivity while no one is authenticated.
 * Otherwise it builds and shows an overlay menu whose entries open MemberActivity pages, sign out,
 * stop the service or close the menu. The service also holds the HTTP post helper that the
 * plugin's background tasks use, including the announcement fetch.
 */
package com.lanterix.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lanterix.plugin.lang.ILanguage;
import com.lanterix.plugin.lang.Lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The plugin's centre: keeps what the game handed to StartPluginService and the signed-in user,
 * and shows the floating bubble and its menu over the game.
 */
public class PluginService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running;
     * static code checks it before use.
     */
    public static PluginService service = null;
    public static Intent serviceIntent = null;

    /** The plugin's request-signing secret, hashed into every SecurityCode. */
    public static final String token = "Lx7pQ2vR9kTz4WmB";

    private static final String VERSION = "2.1.0";

    /**
     * Read when the menu's fade ends; if it is true then, the deferred sign-out runs.
     */
    public static boolean isWaitForLogOut = false;

    /**
     * The static state below lives as long as the process, so it outlasts a service restart and is
     * shared by every caller.
     */
    private static User user = null;
    private static boolean authenticated = false;
    private static String game = "";
    private static String key = "";
    /**
     * Language code passed to Lang.Get to pick the menu captions; it stays EN until the game sets
     * another.
     */
    private static String lang = "EN";
    /**
     * When set, a non-null user passed to setUser starts this activity class in a new task.
     */
    private static Class parentClass = null;
    private static Activity parentActivity = null;
    private static String facebookAppId = null;
    private static String facebookHashCode = null;
    private static AppEventsLogger appEventsLogger = null;

    /** The framework drawables the menu shows, in the order of its entries. */
    private static final int[] MENU_ICONS = {
            android.R.drawable.ic_dialog_info, android.R.drawable.btn_star_big_on, android.R.drawable.ic_menu_mapmode,
            android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_add,
            android.R.drawable.ic_menu_rotate, android.R.drawable.ic_menu_recent_history, android.R.drawable.sym_action_chat,
            android.R.drawable.ic_menu_info_details, android.R.drawable.star_big_off, android.R.drawable.ic_menu_sort_by_size,
            android.R.drawable.ic_lock_power_off, android.R.drawable.ic_delete, android.R.drawable.ic_input_delete };

    /**
     * Lets HideMenu ignore taps during a fade, so no second animation starts and the menu is not
     * removed twice.
     */
    public boolean isFadingMenu = false;

    private WindowManager windowManager;
    private ImageView bubble;
    private LinearLayout menu;
    /**
     * Loaded once by PreLoadImage. menuImages is indexed by addMenuEntry's icon argument, so
     * indexes 0 to 14 follow the order of MENU_ICONS.
     */
    private Drawable bubbleImage = null;
    private Drawable[] menuImages;

    /** The signed-in user. */
    public static User getCurrentUser() { return user; }
    /**
     * Storing a non-null user also launches the parent class when one was given and the service is
     * running; a null user only clears the field.
     */
    public static void setUser(User _user) {
        user = _user;
        // if the game expected the plugin to start its activity after login
        if (user != null && parentClass != null && service != null) {
            Intent intent = new Intent(service, parentClass);
            // A service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    public static boolean isAuthenticated() { return authenticated; }
    public static void setAuthenticated(boolean _authenticated) { authenticated = _authenticated; }

    public static String getGame() { return game; }
    public static void setGame(String _game) { game = _game; }

    public static String getKey() { return key; }
    public static void setKey(String _key) { key = _key; }

    public static String getLang() { return lang; }
    public static void setLang(String _lang) { lang = _lang; }

    public static void setParentClass(Class _parentClass) { parentClass = _parentClass; }
    public static void setParentActivity(Activity _parentActivity) { parentActivity = _parentActivity; }

    public static void setFacebookAppId(String _facebookAppId) { facebookAppId = _facebookAppId; }

    public static String getFacebookHashCode() { return facebookHashCode; }
    public static void setFacebookHashCode(String _facebookHashCode) { facebookHashCode = _facebookHashCode; }

    public static AppEventsLogger getAppEventsLogger() { return appEventsLogger; }
    public static void setAppEventsLogger(AppEventsLogger _appEventsLogger) { appEventsLogger = _appEventsLogger; }

    public static String getVersion() { return VERSION; }

    /** The game's versionName. */
    public static String getGameVersion() {
        // Prefers the running service as the context and falls back to the game's activity; with
        // neither, the result is an empty string.
        Context context = service != null ? service : parentActivity;
        String version = "";
        try {
            if (context != null) {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isFirebaseAvailable(Context context) {
        try {
            // Only checks that the Google Play services package is installed, not its version or
            // whether it is enabled.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so static callers such as setUser can reach the service while it is
        // being built.
        service = this;
        // The app id must be set before sdkInitialize; facebookAppId is null unless
        // setFacebookAppId ran before the service started.
        FacebookSdk.setApplicationId(facebookAppId);
        FacebookSdk.sdkInitialize(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The drawables must exist before the bubble is given its image.
        PreLoadImage();
        bubble = new ImageView(this);
        bubble.setImageDrawable(bubbleImage);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup();
            }
        });
        // Places the bubble in the top-left corner above other windows, which needs the overlay
        // permission on the device.
        windowManager.addView(bubble, getOverlayParams(Gravity.TOP | Gravity.LEFT));
        // Opens the login screen or the menu straight away when the service starts.
        ShowPopup();
    }

    @Override
    public void onDestroy() {
        // Views added to the window manager outlive the service unless they are removed here. The
        // menu is only removed when it is attached.
        if (bubble != null) windowManager.removeView(bubble);
        if (menu != null && menu.getParent() != null) windowManager.removeView(menu);
        bubble = null;
        service = null;
        super.onDestroy();
    }

    private WindowManager.LayoutParams getOverlayParams(int gravity) {
        // Android 8.0 and later refuse TYPE_PHONE for apps, so TYPE_APPLICATION_OVERLAY is used
        // there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input going to the game while the overlay shows, and
        // TRANSLUCENT keeps the area around the views see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public void ShowBubble() {
        if (bubble != null) bubble.setVisibility(View.VISIBLE);
    }

    public void HideBubble() {
        if (bubble != null) bubble.setVisibility(View.GONE);
    }

    /** Signed out, it opens the login screen; signed in, it shows the menu, on the main thread whichever thread calls. */
    public void ShowPopup() {
        // Window manager calls and view changes must happen on the main thread. A call from any
        // other thread re-posts itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShowPopup();
                }
            });
        } else if (!isAuthenticated()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            PrepareMenu();
            // ShowPopup may run while the menu is already shown, for example after a bubble tap.
            // Adding an attached view again would fail, hence the parent check.
            if (menu.getParent() == null) windowManager.addView(menu, getOverlayParams(Gravity.CENTER));
            // Restores full opacity in case an earlier HideMenu had started fading the menu.
            menu.setAlpha(1);
        }
    }

    public void PreLoadImage() {
        // Runs once: the bubble image doubles as the loaded flag, so later calls return at once.
        if (bubbleImage != null) return;
        bubbleImage = getResources().getDrawable(android.R.drawable.ic_dialog_dialer);
        // Sized from MENU_ICONS, so each icon listed there gets a matching index.
        menuImages = new Drawable[MENU_ICONS.length];
        for (int i = 0; i < MENU_ICONS.length; i++) {
            menuImages[i] = getResources().getDrawable(MENU_ICONS[i]);
        }
    }

    public void PrepareMenu() {
        PreLoadImage();
        // The layout is created once and reused; only its entries are rebuilt.
        if (menu == null) {
            menu = new LinearLayout(this);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setBackgroundColor(Color.DKGRAY);
        }
        // Entries are rebuilt on every show, so captions follow the current language and no entry
        // appears twice.
        menu.removeAllViews();
        ILanguage language = Lang.Get(getLang());
        // The second argument indexes MENU_ICONS, so the order here must match that array. The
        // third is the page name that MemberActivity receives.
        addPageEntry(language.getMenuAnnouncement(), 0, "ANNOUNCEMENT");
        addPageEntry(language.getMenuEvent(), 1, "EVENT");
        addPageEntry(language.getMenuWebsite(), 2, "WEBSITE");
        addPageEntry(language.getMenuGuide(), 3, "GUIDE");
        addPageEntry(language.getMenuProfile(), 4, "PROFILE");
        addPageEntry(language.getMenuRefill(), 5, "REFILL");
        addPageEntry(language.getMenuExchange(), 6, "EXCHANGE");
        addPageEntry(language.getMenuHistory(), 7, "HISTORY");
        addPageEntry(language.getMenuContact(), 8, "CONTACT");
        addPageEntry(language.getMenuAbout(), 9, "ABOUT");
        addPageEntry(language.getMenuSpecialEvent(), 10, "SEVENT");
        addPageEntry(language.getMenuSerial(), 11, "SERIAL");
        addMenuEntry(language.getMenuLogout(), 12, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.LogOut(parentActivity);
            }
        });
        addMenuEntry(language.getMenuStopService(), 13, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopService(parentActivity);
            }
        });
        addMenuEntry(language.getMenuCloseWindow(), 14, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideMenu(v);
            }
        });
    }

    /**
     * A page entry closes the menu first and then opens MemberActivity with the page name under
     * the CONTENT extra; tapping the guide entry, for example, sends GUIDE.
     */
    private void addPageEntry(String caption, int icon, final String content) {
        addMenuEntry(caption, icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideMenu(v);
                Intent intent = new Intent(PluginService.this, MemberActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("CONTENT", content);
                startActivity(intent);
            }
        });
    }

    private void addMenuEntry(String caption, int icon, View.OnClickListener action) {
        TextView entry = new TextView(this);
        entry.setText(caption);
        entry.setTextColor(Color.WHITE);
        entry.setPadding(16, 8, 16, 8);
        // icon indexes menuImages, so it must lie between 0 and MENU_ICONS.length minus 1. The
        // drawable is drawn at its own size to the left of the caption.
        entry.setCompoundDrawablesWithIntrinsicBounds(menuImages[icon], null, null, null);
        entry.setOnClickListener(action);
        menu.addView(entry);
    }

    /**
     * Fades the menu out; a sign-out that came while it faded runs when the fade ends.
     * @param view the menu entry tapped, or null
     */
    public void HideMenu(View view) {
        // Returns early when no menu is attached or a fade is already running, so repeated taps
        // have no effect.
        if (menu == null || menu.getParent() == null || isFadingMenu) return;
        isFadingMenu = true;
        // Fades the menu to fully transparent over the platform's short animation time.
        menu.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is reused by later animate() calls, so the listener
                        // is cleared; otherwise a later animation would run this removal again.
                        menu.animate().setListener(null);
                        // The menu may already be detached, for example by StopService during the
                        // fade.
                        if (menu.getParent() != null) windowManager.removeView(menu);
                        isFadingMenu = false;
                        // A sign-out requested while the menu was fading runs only now, once the
                        // menu is gone.
                        if (isWaitForLogOut) LoginActivity.LogOut(parentActivity);
                    }
                });
    }

    public void StopService(Activity act) {
        // Signs out first, with false as the second argument, then hides the bubble and removes
        // the menu before stopping. The bubble view itself is removed later, in onDestroy.
        LoginActivity.LogOut(act, false);
        HideBubble();
        if (menu != null && menu.getParent() != null) windowManager.removeView(menu);
        stopSelf();
        if (LoginActivity.getLoginCallback() != null) {
            // The game learns of the stop through the login callback, if one is registered.
            LoginActivity.getLoginCallback().onServiceStop("Service stopped");
        }
    }

    public static void GetAnnouncement(String serverCode, String deviceType, String language, MainActivity.GetAnnouncementCallback callback) {
        // execute queues the task on AsyncTask's serial executor, so it waits behind other queued
        // tasks.
        new GetAnnouncementTask(serverCode, deviceType, language, callback).execute((Void) null);
    }

    private static class GetAnnouncementTask extends AsyncTask<Void, Void, String> {
        private final String serverCode;
        private final String deviceType;
        private final String language;
        private final MainActivity.GetAnnouncementCallback callback;

        GetAnnouncementTask(String serverCode, String deviceType, String language, MainActivity.GetAnnouncementCallback callback) {
            this.serverCode = serverCode;
            this.deviceType = deviceType;
            this.language = language;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Builds a form body from the three values as given, for example
                // ServerCode=S1&DeviceType=Android&Language=EN.
                return post("https://www.gameportal.example/Mobile/GetAnnouncement", "application/x-www-form-urlencoded",
                        "ServerCode=" + serverCode + "&DeviceType=" + deviceType + "&Language=" + language);
            } catch (IOException ex) {
                ex.printStackTrace();
                // A network failure yields null, and the callback receives null as its result.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback != null) callback.onFinished(result);
        }
    }

    /** Posts body to the portal and answers its reply, as the plugin's tasks post theirs. */
    static String post(String url, String contentType, String body) throws IOException {
        final String charset = "utf-8";
        URLConnection connection = new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", contentType + ";charset=" + charset);
        // Both connecting and reading give up after 15 seconds with an IOException, which callers
        // catch.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);

        // Opening the output stream with doOutput set makes the request an HTTP POST.
        OutputStream output = connection.getOutputStream();
        output.write(body.getBytes(charset));
        output.flush();

        // For an HTTP connection, a status of 400 or above makes getInputStream throw an
        // IOException, so error replies reach callers as exceptions.
        InputStream inputStream = connection.getInputStream();
        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8);
        StringBuilder sBuilder = new StringBuilder();
        String line;
        String separator = "";
        // Rejoins the lines with \n and no trailing newline, so a two-line reply a, b comes back
        // as "a\nb".
        while ((line = bReader.readLine()) != null) {
            sBuilder.append(separator).append(line);
            separator = "\n";
        }
        inputStream.close();
        return sBuilder.toString();
    }
}
