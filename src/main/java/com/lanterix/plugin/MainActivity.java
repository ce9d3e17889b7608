/*
 * Entry point a game calls to start the portal plugin, open payment screens and check users; it
 * also serves as the short-lived screen that asks for overlay permission. StartPluginService drops
 * a stale login, stores game, key, language and login settings in PluginService and LoginActivity,
 * then fetches a Facebook app id in the background. When that finishes, the plugin service is
 * started or shown, but on Android M and later only if overlay drawing is allowed; if not, this
 * activity is launched, and it resumes the same flow from onActivityResult before finishing
 * itself. Payment, in-app purchase and validation calls build intents or form posts from their
 * arguments and hand the result back through static callbacks.
 */
package com.lanterix.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
    /**
     * Request code for the overlay-permission screen; onActivityResult ignores any result whose
     * code differs.
     */
    public static final int REQUEST_CODE = 1019171;

    /**
     * Activity most recently passed to the public StartPluginService; onActivityResult starts the
     * service against it, so it must be set before this activity is launched for permission.
     */
    private static Activity gameActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // asks for the overlay permission here, so that the answer comes back to onActivityResult
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE);
    }

    /**
     * Settings.canDrawOverlays needs API 23, which is why the method is marked for M; the only
     * launcher of this activity does so on M or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                if (gameActivity != null) {
                    StartPluginServiceWithPermission(gameActivity);
                }
            } else {
                Log.e("GamePortal", "Settings.ACTION_MANAGE_OVERLAY_PERMISSION not allow");
            }
        }
        // Finishes whatever the outcome, including a foreign request code, so the permission
        // screen never stays on the stack.
        finish();
    }

    @Override
    protected void onResume() {
        // Shows the floating bubble while this activity is in front and hides it again in onPause;
        // both calls do nothing when the service is not running yet.
        ShowBubble(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ShowBubble(false);
        super.onPause();
    }

    /**
     *
     * @deprecated use {@link #StartPluginService(Class, Activity, AuthenticationCallback, String, String, String, String, String, String)} instead
     */
    @Deprecated
    public static void StartPluginService(Activity act, final AuthenticationCallback callback, String scope, String game, String key, String username, String password) {
        // Fills in "EN" as the language and otherwise forwards unchanged.
        StartPluginService(act, callback, scope, game, key, username, password, "EN");
    }
    /****
     * @param act
     * @param callback
     * @param scope
     * @param game
     * @param key
     * @param username
     * @param password
     * @param language
     * @deprecated use {@link #StartPluginService(Class, Activity, AuthenticationCallback, String, String, String, String, String, String)} instead
     */
    @Deprecated
    public static void StartPluginService(Activity act, final AuthenticationCallback callback, String scope, String game, String key, String username, String password, String language) {
        // Passes a null parent class, so the plugin has no game activity to start after login.
        StartPluginService(null, act, callback, scope, game, key, username, password, language);
    }

    /**
     * Initialize Plugin Service
     * @param parentClass - if you expected the plugin to startActivities after login. pass this parameter as your main game activity. null otherwise.
     * @param act - normally To pass current activity
     * @param callback - Authentication callback
     * @param scope - scopes
     * @param game - Game Code
     * @param key - Key
     * @param username - username for automatic login
     * @param password - password for automatic login + password for account creation
     * @param language - Default "EN"
     */
    public static void StartPluginService(final Class parentClass, final Activity act, final AuthenticationCallback callback, String scope, String game, String key, String username, String password, String language) {
        // Remembered before any checks so that a later permission grant can start the service for
        // this activity.
        gameActivity = act;
        // If a user is already signed in under the same scope but with another identity, that
        // session is logged out first. For example, scope "FB", stored Facebook id "A" and
        // username "B" causes a logout, while a stored null id or a matching one keeps it. scope
        // must be non-null here, because equals is called on it.
        User currentUser = PluginService.getCurrentUser();
        if (currentUser != null){
            if (scope.equals("VB") && currentUser.getUserName() != null && !currentUser.getUserName().equals(username)){
                LogOut(act);
            }
            if (scope.equals("FB") && currentUser.getFacebookId() != null && !currentUser.getFacebookId().equals(username)){
                LogOut(act);
            }
            if (scope.equals("GG") && currentUser.getGoogleId() != null && !currentUser.getGoogleId().equals(username)){
                LogOut(act);
            }
        }
        // All settings are stored in static fields before the network task starts, so the service
        // and login screens see them once the app id arrives.
        PluginService.setGame(game);
        PluginService.setKey(key);
        PluginService.setLang(language);
        PluginService.setParentClass(parentClass);
        PluginService.setParentActivity(act);
        LoginActivity.setLoginCallback(callback);
        LoginActivity.setScope(scope);
        LoginActivity.setUsername(username);
        LoginActivity.setPassword(password);

        try {
            // The callback is invoked from GetFacebookAppId inside doInBackground, so storing the
            // app id and starting the service run on the task's worker thread. It fires with null
            // when the request fails, and the service is still started in that case.
            GetFacebookAppIdTask mTask = new GetFacebookAppIdTask(game, "ANDROID", language, new GetFacebookAppIdCallback() {
                @Override
                public void onFinished(String fb_app_id) {
                    PluginService.setFacebookAppId(fb_app_id);
                    StartPluginService(act);
                }
            });
            mTask.execute((Void) null);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Receives the raw response body of the app id request, or null when the request failed.
     */
    public interface GetFacebookAppIdCallback{
        void onFinished(String fb_app_id);
    }

    /**
     * Posts the game code, platform and language to the portal and hands the reply to the callback
     * from the worker thread; the value passed to onPostExecute is not used further.
     */
    private static class GetFacebookAppIdTask extends AsyncTask<Void, Void, String> {
        /**
         * The fields default to empty strings and a null callback; the constructor overwrites all
         * four.
         */
        String gameCode = "";
        String platform = "";
        String language = "";
        GetFacebookAppIdCallback callback = null;

        GetFacebookAppIdTask(String gameCode, String platform, String language, GetFacebookAppIdCallback callback){
            this.gameCode = gameCode;
            this.platform = platform;
            this.language = language;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return GetFacebookAppId(gameCode, platform, language);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Returns the whole response with line breaks removed, because readLine strips them and
         * the lines are joined directly. Both connect and read time out after 5000 ms. Each
         * failure path logs the stack trace and reports null to the callback.
         */
        private String GetFacebookAppId(String gameCode, String platform, String language) {
            String response = null;

            URL myUrl;
            String url = "https://www.gameportal.example/Mobile/GetFBAppID";
            final String charset = "utf-8";

            try {
                myUrl = new URL(url);
                URLConnection connection = myUrl.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                StringBuilder postData = new StringBuilder();
                // Values are appended as given, producing a body such as
                // GameCode=g1&Platform=ANDROID&Language=EN.
                postData.append("GameCode=").append(gameCode);
                postData.append("&Platform=").append(platform);
                postData.append("&Language=").append(language);

                OutputStream output = connection.getOutputStream();
                output.write(postData.toString().getBytes(charset));
                output.flush();

                InputStream inputStream = connection.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line);
                }

                inputStream.close();
                response = sBuilder.toString();

                // Called inside the try block, so an exception thrown by the callback lands in the
                // generic catch below.
                if (callback != null) {
                    callback.onFinished(response);
                }

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onFinished(null);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onFinished(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null && response == null) { // not when the callback itself threw
                    callback.onFinished(null);
                }
                // Any exception caught here makes the method return null, even if a response had
                // been read.
                response = null;
            }

            return response;
        }
    }

    /**
     * Starts PluginService the first time; once PluginService.service is set, the call only brings
     * up its popup again instead of starting a second service.
     */
    private static void StartPluginServiceWithPermission(Activity act) {
        if (PluginService.service == null) {
            // The intent is kept in PluginService.serviceIntent as well as used here.
            PluginService.serviceIntent = new Intent(act, PluginService.class);
            act.startService(PluginService.serviceIntent);
            Log.e("GamePortal PluginService", "Started");
        } else {
            PluginService.service.ShowPopup();
        }
    }

    /**
     * Below API 23 overlay permission is granted at install time, so the service starts directly;
     * on M and later, a missing permission launches this activity, whose onActivityResult
     * continues with gameActivity.
     */
    private static void StartPluginService(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("GamePortal", "Android M");
            if (!Settings.canDrawOverlays(act)) {
                Log.e("GamePortal", "Request Permission");
                act.startActivity(new Intent(act, MainActivity.class));
            } else {
                StartPluginServiceWithPermission(act);
            }
        } else {
            StartPluginServiceWithPermission(act);
        }
    }

    /**
     * Delegates to LoginActivity, which holds the login state.
     */
    public static void LogOut(Activity act) {
        LoginActivity.LogOut(act);
    }

    /**
     * Does nothing until the plugin service is running; act is not used.
     */
    public static void ShowLoginDialog(Activity act) {
        if (PluginService.service != null) {
            PluginService.service.ShowPopup();
        }
    }

    /**
     * Stops the service only if one is running.
     */
    public static void StopService(Activity act) {
        if (PluginService.service != null) {
            PluginService.service.StopService(act);
        }
    }

    /****
     * Show payment screen
     * @param act Current Activity
     * @param userId Current User Id
     * @param serverCode Current User Server
     * @param callback Payment Callback
     * @param extra1 Optional
     * @param extra2 Optional
     * @param extra3 Optional
     * @param extra4 Optional
     * @param extra5 Optional
     */
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback, String extra1, String extra2, String extra3, String extra4, String extra5) {
        // Stored statically before the activity starts, because PaymentActivity reads it when its
        // close button is pressed; a later ShowPayment call replaces it.
        PaymentActivity.Callback = callback;
        Intent intent = new Intent(act, PaymentActivity.class);
        // NEW_TASK lets the activity start even when act is not a foreground activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        intent.putExtra("serverCode", serverCode);
        intent.putExtra("extra1", extra1);
        intent.putExtra("extra2", extra2);
        intent.putExtra("extra3", extra3);
        intent.putExtra("extra4", extra4);
        intent.putExtra("extra5", extra5);
        act.startActivity(intent);
    }
    /**
     * The shorter overloads pad the missing extras with empty strings, so PaymentActivity always
     * receives all five extras.
     */
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback, String extra1, String extra2, String extra3, String extra4) {
        ShowPayment(act, userId, serverCode, callback, extra1, extra2, extra3, extra4, "");
    }
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback, String extra1, String extra2, String extra3) {
        ShowPayment(act, userId, serverCode, callback, extra1, extra2, extra3, "", "");
    }
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback, String extra1, String extra2) {
        ShowPayment(act, userId, serverCode, callback, extra1, extra2, "", "", "");
    }
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback, String extra1) {
        ShowPayment(act, userId, serverCode, callback, extra1, "", "", "", "");
    }
    public static void ShowPayment(Activity act, String userId, String serverCode, PaymentFinishedCallback callback) {
        ShowPayment(act, userId, serverCode, callback, "", "", "", "", "");
    }

    /****
     * Show In-App Purchase screen
     * @param act Current Activity
     * @param userId Current User Id
     * @param serverCode Current User Server
     * @param key Key
     * @param sku Item SKU
     * @param callback Payment Callback
     * @param extra1 Optional
     * @param extra2 Optional
     * @param extra3 Optional
     * @param extra4 Optional
     * @param extra5 Optional
     */
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback, String extra1, String extra2, String extra3, String extra4, String extra5) {
        // Same static handoff as in ShowPayment, but to InAppPurchaseActivity, which also gets the
        // key and SKU under the extras "KEY" and "SKU".
        InAppPurchaseActivity.Callback = callback;
        Intent intent = new Intent(act, InAppPurchaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        intent.putExtra("serverCode", serverCode);
        intent.putExtra("KEY", key);
        intent.putExtra("SKU", sku);
        intent.putExtra("extra1", extra1);
        intent.putExtra("extra2", extra2);
        intent.putExtra("extra3", extra3);
        intent.putExtra("extra4", extra4);
        intent.putExtra("extra5", extra5);
        act.startActivity(intent);
    }
    /**
     * As with ShowPayment, each shorter overload fills the remaining extras with "".
     */
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback, String extra1, String extra2, String extra3, String extra4) {
        ShowInAppPurchase(act, userId, serverCode, key, sku, callback, extra1, extra2, extra3, extra4, "");
    }
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback, String extra1, String extra2, String extra3) {
        ShowInAppPurchase(act, userId, serverCode, key, sku, callback, extra1, extra2, extra3, "", "");
    }
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback, String extra1, String extra2) {
        ShowInAppPurchase(act, userId, serverCode, key, sku, callback, extra1, extra2, "", "", "");
    }
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback, String extra1) {
        ShowInAppPurchase(act, userId, serverCode, key, sku, callback, extra1, "", "", "", "");
    }
    public static void ShowInAppPurchase(Activity act, String userId, String serverCode, String key, String sku, InAppPurchaseCallback callback) {
        ShowInAppPurchase(act, userId, serverCode, key, sku, callback, "", "", "", "", "");
    }

    /****
     * Show or hide the bubble icon
     * @param show Boolean
     */
    public static boolean ShowBubble(boolean show) {
        // Returns false only when no service exists yet; an exception from showing or hiding the
        // bubble is swallowed, and true is still returned. Showing also activates the app for
        // Facebook app event logging, and hiding deactivates it.
        final PluginService service = PluginService.service;
        try {
            if (service == null) {
                return false;
            }
            if (show) {
                PluginService.service.ShowBubble();
                AppEventsLogger.activateApp(PluginService.service);
            } else {
                PluginService.service.HideBubble();
                AppEventsLogger.deactivateApp(PluginService.service);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /****
     * Check if User is valid
     * @param userId User Id
     * @return true if success, false otherwise.
     */
    public static boolean ValidateUser(String userId) {
        // Blocks the calling thread until the validation request finishes. The result is true only
        // when the body is exactly "SUCCESS"; a null body from a failed request throws inside
        // equals, and the catch turns that into false.
        boolean result = false;
        try {
            UserValidationTask mTask = new UserValidationTask(userId);
            String rtn = mTask.execute((Void) null).get();
            result = rtn.equals("SUCCESS");
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Posts the user id together with a hash that ties it to the current plugin token.
     */
    private static class UserValidationTask extends AsyncTask<Void, Void, String> {

        String userId;

        UserValidationTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... params) {
            return Validate(userId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Returns the concatenated response body, or null after any exception, with the same 5000
         * ms timeouts as the app id request.
         */
        private String Validate(String userId) {
            String response = null;

            URL myUrl;
            String url = "https://www.gameportal.example/Mobile/ValidateUser";
            final String charset = "utf-8";
            // The hash covers the user id and PluginService.token, joined with an underscore, for
            // example "42_" followed by the token.
            String SecurityCode = getSecurityCode(userId+"_"+PluginService.token);

            try {
                myUrl = new URL(url);
                URLConnection connection = myUrl.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                StringBuilder postData = new StringBuilder();
                postData.append("UserId=").append(userId);
                postData.append("&SecurityCode=").append(SecurityCode);

                OutputStream output = connection.getOutputStream();
                output.write(postData.toString().getBytes(charset));
                output.flush();

                InputStream inputStream = connection.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line);
                }

                inputStream.close();
                response = sBuilder.toString();

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        /**
         * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if hashing or
         * encoding fails.
         */
        private String getSecurityCode(String beforeHash) {
            String securityCode = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                byte[] buffer = beforeHash.getBytes("utf-8");
                md.update(buffer);
                byte[] digest = md.digest();
                for (int i = 0; i < digest.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                    // so every byte becomes exactly two digits: byte 0x0a gives 266, which is
                    // "10a" and then "0a".
                    securityCode += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return securityCode;
        }
    }

    /****
     * Get current announcement
     * @param serverCode Server Code
     * @param deviceType Device Platform
     * @param language Current Language
     * @param callback Callback
     */
    public static void GetAnnouncement(String serverCode, String deviceType, String language, GetAnnouncementCallback callback) {
        // Delegates directly to PluginService, which delivers the result through the callback.
        PluginService.GetAnnouncement(serverCode, deviceType, language, callback);
    }

    /**
     * Builds a fixed sample Android payment record and sends it through PaymentLog. The amount is
     * derived from the SKU by removing "thb", "usd" and "e" and turning underscores into dots, so
     * "thb99_00" becomes "99.00". Errors from sending are only printed.
     */
    private void TestAndroidLog(String SKU, PaymentLogCallback<AndroidPaymentRequestData> callback) {
        AndroidPaymentRequestData androidData = new AndroidPaymentRequestData();
        androidData.setAmount(SKU.replace("thb", "").replace("usd", "").replace("_", ".").replace("e", ""));
        androidData.setCurrencyCode("THB");
        androidData.setServer("serverCode");
        androidData.setVbID("userId");
        androidData.setExtra1("extra1");
        androidData.setExtra2("extra2");
        androidData.setExtra3("extra3");
        androidData.setExtra4("extra4");
        androidData.setExtra5("extra5");
        androidData.setDeveloperPayload("payload");
        androidData.setOrderId("orderId");
        androidData.setPackageName("com.lanterix.brawlingheroes.th");
        androidData.setProductId(SKU);
        androidData.setPurchaseState("0");
        Date currentTime = new Date();
        // Purchase time is formatted in local time with milliseconds, for example 05/03/2021
        // 14:07:09:123.
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
        String timeStamp = sdf.format(currentTime);
        androidData.setPurchaseTime(timeStamp);
        androidData.setPurchaseToken("token");
        PaymentLog log = new PaymentLog();
        try {
            log.CreateNewAndroidPayment(callback, androidData);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Receives the announcement text that PluginService.GetAnnouncement produces.
     */
    public interface GetAnnouncementCallback{
        void onFinished(String announcement);
    }
}
