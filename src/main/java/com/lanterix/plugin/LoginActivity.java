/*
 * Shows a login screen built in code and turns one of four sign-in routes (username and password
 * sign-in, registration, Facebook and Google) into a form post to the game portal server, then
 * reports the outcome. Credentials, scope and callbacks sit in static fields so the host can
 * preset them before launching the activity; when both username and password are already set,
 * onCreate skips the form and logs in again by itself. Each route ends in UserAuthenticationTask,
 * which posts on a background thread and, back on the main thread, either stores the user in
 * PluginService and finishes with RESULT_OK or shows the error. Static helpers also initialize the
 * Facebook SDK, fetch deferred app links and log out of every provider.
 */
package com.lanterix.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LoginActivity extends FragmentActivity
{
    /**
     * Static, so the value outlives this activity and is shared with the host; together with a
     * non-null password it makes onCreate call AutoLogin. The Google route stores the account id
     * here.
     */
    private static String username;
    /**
     * For form logins this is the typed password; the Google route stores the account email here
     * instead, and UserAuthenticationTask sends it as the Email field.
     */
    private static String password;
    /**
     * "FB" or "GG" makes AutoLogin post straight to the provider endpoint, and any other value
     * falls back to form login. AutoLogin calls scope.equals, so scope must be non-null whenever
     * username and password are both set.
     */
    private static String scope;
    /**
     * Static and rebuilt on every onCreate, so the static googleSignOut always works on the client
     * from the most recent instance.
     */
    private static GoogleSignInOptions gso = null;
    private static GoogleApiClient mGoogleApiClient = null;
    /**
     * Request code passed to startActivityForResult in googleSignIn and matched in
     * onActivityResult to tell Google results apart from Facebook ones.
     */
    private static final int RC_SIGN_IN = 9001;
    private static AuthenticationCallback loginCallback;
    private static ActivityFinishedCallback activityFinishedCallback;
    /**
     * Counts Facebook cancellations across all instances; the login button is clicked again only
     * on the first cancel, when the count becomes 1, and the shown code never resets it.
     */
    private static int tryoutNumber = 0;

    /**
     * Receives every activity result except RC_SIGN_IN, which is what lets the Facebook
     * LoginButton callback in getLayout fire.
     */
    private CallbackManager callbackManager;
    /**
     * Fallback context for Facebook SDK initialization, used only when PluginService.service is
     * null.
     */
    public static PluginService service = null;

    public static String getUsername() { return username; }
    public static void setUsername(String _username) { username = _username; }

    public static String getPassword() { return password; }
    public static void setPassword(String _password) { password = _password; }

    public static String getScope() { return scope; }
    public static void setScope(String _scope) { scope = _scope; }

    /**
     * Package-private getters, read by UserAuthenticationTask and LogOut to notify the host.
     */
    static AuthenticationCallback getLoginCallback() { return loginCallback; }
    public static void setLoginCallback(AuthenticationCallback _loginCallback) { loginCallback = _loginCallback; }

    static ActivityFinishedCallback getActivityFinishedCallback() { return activityFinishedCallback; }
    public static void setActivityFinishedCallback(ActivityFinishedCallback _activityFinishedCallback) { activityFinishedCallback = _activityFinishedCallback; }

    /**
     * The view fields stay null until getLayout runs from onCreate, so nothing may touch them
     * before setContentView.
     */
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private ProgressBar mProgressView;
    private ScrollView mLoginFormView;
    private TextView mErrorView;

    /**
     * Non-null while a request is in flight; attemptAuth returns early in that case, and
     * onPostExecute or onCancelled clear it again.
     */
    private UserAuthenticationTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Facebook must be initialized and callbackManager created before getLayout, which adds a
        // LoginButton and registers it with callbackManager.
        initFacebook();
        callbackManager = CallbackManager.Factory.create();

        // Requesting email makes GoogleSignInAccount.getEmail available later in onActivityResult;
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult)
                    {
                        Log.e("GamePortal", "Google API cannot connect");
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(@Nullable Bundle bundle)
                    {
                        // The listener removes itself, so the message is logged only on the first
                        // connection.
                        mGoogleApiClient.unregisterConnectionCallbacks(this);
                        Log.e("GamePortal", "Google API connected.");
                    }
                    @Override
                    public void onConnectionSuspended(int i)
                    {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        if (PluginService.service != null)
        {
            PluginService.service.PrepareMenu();
            PluginService.service.PreLoadImage();
        }
        // The layout must exist before AutoLogin, which writes the stored credentials into
        // mEmailView and mPasswordView.
        setContentView(getLayout());
        if (username != null && password != null) // not the first time login
        {
            AutoLogin();
        }
        else
        {
            // On a first login, leftover Google and Facebook sessions are cleared so the provider
            // buttons start signed out.
            googleSignOut();
            if (FacebookSdk.isInitialized())
            {
                LoginManager.getInstance().logOut();
            }
        }
    }

    /**
     * Initializes the SDK with the first context available (PluginService.service, then service,
     * then the application context), then records the signing hash, activates app events and
     * starts a deferred app-link fetch. Unlike the static overloads, it replaces the stored logger
     * every time.
     */
    private void initFacebook()
    {
        if (!FacebookSdk.isInitialized())
        {
            if (PluginService.service != null) FacebookSdk.sdkInitialize(PluginService.service);
            else if (service != null) FacebookSdk.sdkInitialize(service);
            else FacebookSdk.sdkInitialize(getApplicationContext());
        }
        if (FacebookSdk.isInitialized())
        {
            PluginService.setFacebookHashCode(getHashKey(this));
            AppEventsLogger.activateApp(this);
            PluginService.setAppEventsLogger(AppEventsLogger.newLogger(this));
            tryAppLink(this);
        }
    }

    /**
     * Convenience overloads that pass null for the missing handler or app id.
     */
    static void tryAppLink(Context mContext){ tryAppLink(mContext, null, null); }
    static void tryAppLink(Context mContext, AppLinkData.CompletionHandler handler) {  tryAppLink(mContext, handler, null); }
    static void tryAppLink(Context mContext, String appId) {  tryAppLink(mContext, null, appId); }

    /**
     * With a non-empty appId the fetch uses that id; otherwise it uses the id the SDK is
     * configured with. The fetch is asynchronous and logAppLink runs when data arrives. An
     * exception while starting it is printed and swallowed, so the caller never sees it and the
     * handler is then never called.
     */
    static void tryAppLink(Context mContext, final AppLinkData.CompletionHandler handler, String appId)
    {
        try
        {
            if (null != appId && appId.length() != 0)
            {
                AppLinkData.fetchDeferredAppLinkData(mContext, appId, new AppLinkData.CompletionHandler()
                    {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) { logAppLink(appLinkData, handler); }
                    });
            }
            else
            {
                    AppLinkData.fetchDeferredAppLinkData(mContext, new AppLinkData.CompletionHandler()
                    {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) { logAppLink(appLinkData, handler); }
                    });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one log line from the link; with target T and ref R the line is "-targetUri=T&ref=R",
     * and with only a ref it is "-&ref=R". The handler, when given, receives the data in every
     * case, including null.
     */
    static private void logAppLink(AppLinkData appLinkData, AppLinkData.CompletionHandler handler)
    {
        if (appLinkData != null)
        {
            Uri uri = appLinkData.getTargetUri();
            String targetUri = null;
            if (uri != null) targetUri = uri.toString();

            String ref = appLinkData.getRef();

            String log = "-";
            if (targetUri != null) log += "targetUri=" + targetUri;
            if (ref != null) log += "&ref=" + ref;

            Log.e("FBAppLink", log);
        }
        else
        {
            Log.e("FBAppLink", "null");
        }
        if (handler != null) { handler.onDeferredAppLinkDataFetched(appLinkData); }
    }

    /**
     * Returns true only when the SDK ends up initialized, and getLayout uses this to decide
     * whether to add the Facebook button. getHashKey reads only its context argument, so the new
     * instance serves only to reach it. The logger is created only when none is stored yet.
     */
    static boolean initFacebook(Activity act)
    {
        boolean result = false;
        if (!FacebookSdk.isInitialized())
        {
            if (PluginService.service != null) FacebookSdk.sdkInitialize(PluginService.service);
            else if (service != null) FacebookSdk.sdkInitialize(service);
            else FacebookSdk.sdkInitialize(act.getApplicationContext());
        }
        if (FacebookSdk.isInitialized())
        {
            result = true;
            LoginActivity loginActivity = new LoginActivity();
            PluginService.setFacebookHashCode(loginActivity.getHashKey(act));
            AppEventsLogger.activateApp(act);
            if (PluginService.getAppEventsLogger() == null) PluginService.setAppEventsLogger(AppEventsLogger.newLogger(act));
        }
        return result;
    }

    /**
     * Same as the overload above, but also sets the Facebook application id once the SDK is
     * initialized.
     */
    static boolean initFacebook(Activity act, String appId)
    {
        boolean result = false;
        if (!FacebookSdk.isInitialized())
        {
            if (PluginService.service != null) FacebookSdk.sdkInitialize(PluginService.service);
            else if (service != null) FacebookSdk.sdkInitialize(service);
            else FacebookSdk.sdkInitialize(act.getApplicationContext());
        }
        if (FacebookSdk.isInitialized())
        {
            FacebookSdk.setApplicationId(appId);
            result = true;
            LoginActivity loginActivity = new LoginActivity();
            PluginService.setFacebookHashCode(loginActivity.getHashKey(act));
            AppEventsLogger.activateApp(act);
            if (PluginService.getAppEventsLogger() == null) PluginService.setAppEventsLogger(AppEventsLogger.newLogger(act));
        }
        return result;
    }

    /**
     * Google results are handled here and every other request code goes to callbackManager; super
     * is called in finally, so it runs even when handling throws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == RC_SIGN_IN)
            {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess())
                {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // The Google account id becomes the username and its email the password; the
                    // GGLOGIN request sends them as GoogleId and Email.
                    setUsername(acct.getId());
                    setPassword(acct.getEmail());
                    setScope("GG");
                    Log.e("GamePortal", "Login success.");
                    showProgress(true);
                    mAuthTask = new UserAuthenticationTask("GGLOGIN", getUsername(), getPassword());
                    mAuthTask.execute((Void) null);
                }
                else
                {
                    Log.e("GamePortal", "Login failure." + result.getStatus().getStatusMessage());
                    // On failure the client is disconnected and reconnected so that onConnected
                    // fires again and access is revoked once connected; the listener removes
                    // itself first, so later connects do not revoke again.
                    if (mGoogleApiClient != null)
                    {
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                        {
                            @Override
                            public void onConnected(@Nullable Bundle bundle)
                            {
                                mGoogleApiClient.unregisterConnectionCallbacks(this);
                                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>()
                                {
                                    @Override
                                    public void onResult(@NonNull Status status)
                                    {
                                        Log.e("GamePortal", "Revoke Access." + status.getStatusMessage());
                                    }
                                });
                            }
                            @Override
                            public void onConnectionSuspended(int i)
                            {

                            }
                        });
                        mGoogleApiClient.connect();
                    }
                }
            }
            else callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Puts the stored credentials into the form so that attemptAuth can read and validate them.
     * For "FB" or "GG" the form is skipped and the scope forms the process name, so "GG" gives
     * "GGLOGIN".
     */
    private void AutoLogin()
    {
        mEmailView.setText(username);
        mPasswordView.setText(password);
        if (scope.equals("FB") || scope.equals("GG"))
        {
            showProgress(true);
            mAuthTask = new UserAuthenticationTask(scope + "LOGIN", username, password);
            mAuthTask.execute((Void) null);
        }
        else attemptAuth("LOGIN");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Notifies the host after every destruction of this activity, whether login succeeded,
        // failed or was abandoned.
        if (activityFinishedCallback != null) activityFinishedCallback.onActivityFinished();
    }

    /**
     * Builds the whole UI in code: a progress bar above a scroll view that holds the form, the
     * provider buttons, the error text and the version label. The layout is final because the
     * listeners capture it to get the window token for hiding the keyboard.
     */
    private LinearLayout getLayout()
    {
        final LinearLayout layout;
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams wParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams mwParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layout = new LinearLayout(this);
        layout.setLayoutParams(mParams);
        layout.setPadding(16, 16, 16, 16);
        layout.setOrientation(LinearLayout.VERTICAL);

        mProgressView = new ProgressBar(this);
        mProgressView.setPadding(0,0,0,8);
        mProgressView.setVisibility(View.GONE);
        layout.addView(mProgressView, wParams);

        mLoginFormView = new ScrollView(this);
        layout.addView(mLoginFormView, mParams);

        ///////////
        // Email //
        ///////////
        LinearLayout emailLoginForm = new LinearLayout(this);
        emailLoginForm.setOrientation(LinearLayout.VERTICAL);
        mLoginFormView.addView(emailLoginForm, mwParams);

        // email text
        LinearLayout textLayout = new LinearLayout(this);
        emailLoginForm.addView(textLayout, mwParams);

        mEmailView = new AutoCompleteTextView(this);
        mEmailView.setMaxLines(1);
        mEmailView.setSingleLine();
        mEmailView.setHint("Username 4-10 Characters");
        mEmailView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        textLayout.addView(mEmailView, mwParams);

        textLayout = new LinearLayout(this);
        emailLoginForm.addView(textLayout, mwParams);

        // password text
        mPasswordView = new EditText(this);
        mEmailView.setNextFocusForwardId(mPasswordView.getId());
        mPasswordView.setHint("Password 4-10 Characters");
        // The keyboard's Done action takes the same path as the Sign In button.
        mPasswordView.setImeActionLabel("Sign In", EditorInfo.IME_ACTION_DONE);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Consumes only the Done action; any other action returns false so the default
                // handling still applies.
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);

                    attemptAuth("LOGIN");
                    return true;
                }
                return false;
            }
        });
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setMaxLines(1);
        mPasswordView.setSingleLine();
        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        textLayout.addView(mPasswordView, mwParams);

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setPadding(0, 16, 0, 0);
        emailLoginForm.addView(layout2, mwParams);

        // email sign up button
        Button mEmailRegisterButton = new Button(this);
        mEmailRegisterButton.setText("Register");
        mEmailRegisterButton.setTypeface(null, Typeface.BOLD);
        mEmailRegisterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                // Registration goes through the same validation as sign-in; only the process name
                // differs, and it picks the Register endpoint.
                attemptAuth("REGISTER");
            }
        });
        layout2.addView(mEmailRegisterButton, wParams);

        // email sign in button
        Button mEmailSignInButton = new Button(this);
        mEmailSignInButton.setText("Sign In");
        mEmailSignInButton.setTypeface(null, Typeface.BOLD);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                attemptAuth("LOGIN");
            }
        });
        mEmailSignInButton.setWidth(0);
        layout2.addView(mEmailSignInButton, mwParams);

        ////////////
        // Facebook
        ////////////
        LinearLayout padding = new LinearLayout(this);
        padding.setOrientation(LinearLayout.VERTICAL);
        padding.setPadding(0, 16, 0, 0);
        emailLoginForm.addView(padding, mwParams);

        // The Facebook button is added only when the SDK is initialized; registerCallback needs
        // the callbackManager that onCreate created before calling getLayout.
        if (initFacebook(this))
        {
            final LoginButton loginButton = new LoginButton(this);
            // The email permission lets the /me request below return an email field.
            loginButton.setReadPermissions("public_profile", "email", "user_friends");
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(final LoginResult loginResult)
                {
                    // The scope is set before the asynchronous Graph request. When it completes,
                    // the task posts the Facebook user id as username and the email as password.
                    setScope("FB");
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                    {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response)
                        {
                            try
                            {
                                // optString returns an empty string when the email field is
                                // absent, so a user who withheld email still reaches the server,
                                // with an empty Email.
                                String email = object.optString("email");
                                LoginActivity.this.showProgress(true);
                                mAuthTask = new UserAuthenticationTask("FBLOGIN", loginResult.getAccessToken().getUserId(), email);
                                mAuthTask.execute((Void) null);
                            }
                            catch (Exception e) // the request failed and object is null
                            {
                                e.printStackTrace();
                                mErrorView.setText("Unable to connect server");
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // These are the profile fields asked for, though only email is read from the
                    // reply.
                    parameters.putString("fields", "id,name,email,gender, birthday");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
                @Override
                public void onCancel()
                {
                    // The first cancellation clicks the button again to reopen the Facebook
                    // dialog; later cancellations only show the message.
                    if (mErrorView != null)
                    {
                        mErrorView.setText("Cancelled.");
                    }
                    tryoutNumber++;
                    if (tryoutNumber <= 1) loginButton.performClick();
                }
                @Override
                public void onError(FacebookException exception)
                {
                    exception.printStackTrace();
                    if (mErrorView != null)
                    {
                        mErrorView.setText(exception.getMessage());
                    }
                }
            });
            padding.addView(loginButton, mwParams);
        }

        //////////////
        // Google ////
        //////////////
        if (gso != null && mGoogleApiClient != null)
        {
            padding = new LinearLayout(this);
            padding.setOrientation(LinearLayout.VERTICAL);
            padding.setPadding(0, 16, 0, 0);
            emailLoginForm.addView(padding, mwParams);

            SignInButton signInButton = new SignInButton(this);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setScopes(gso.getScopeArray());
            signInButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    googleSignIn();
                }
            });
            padding.addView(signInButton, mwParams);
        }

        // Failure messages from UserAuthenticationTask and from the Facebook callbacks are written
        // to this red text view.
        mErrorView = new TextView(this);
        mErrorView.setTextColor(Color.RED);
        emailLoginForm.addView(mErrorView, mwParams);

        TextView mVersion = new TextView(this);
        mVersion.setText("v " + PluginService.getVersion());
        emailLoginForm.addView(mVersion, mwParams);

        return layout;
    }

    /**
     * Disconnecting first means connect always fires onConnected, even on a client that was
     * already connected. The one-shot listener then starts the sign-in intent, whose result comes
     * back to onActivityResult under RC_SIGN_IN.
     */
    private void googleSignIn()
    {
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnected(@Nullable Bundle bundle)
                {
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                @Override
                public void onConnectionSuspended(int i)
                {

                }
            });
            mGoogleApiClient.connect();
        }
    }

    /**
     * Does nothing until some onCreate has built a client. The client is copied into a final
     * local, so a later onCreate that replaces mGoogleApiClient does not change which client the
     * callback signs out. The sign-out status is ignored.
     */
    private static void googleSignOut()
    {
        final GoogleApiClient client = mGoogleApiClient;
        if (client != null)
        {
            client.disconnect();
            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnected(@Nullable Bundle bundle)
                {
                    client.unregisterConnectionCallbacks(this);
                    Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback<Status>()
                    {
                        @Override
                        public void onResult(@NonNull Status status)
                        {
                        }
                    });
                }
                @Override
                public void onConnectionSuspended(int i)
                {
                }
            });
            client.connect();
        }
    }

    /**
     * Hashes each signing certificate of the package "com.lanterix.plugin" with SHA and
     * Base64-encodes the digest; with several signatures the last one wins, and Base64.DEFAULT
     * adds a trailing newline. Returns an empty string when the package is not found or the
     * algorithm is unavailable.
     */
    public String getHashKey(Context context)
    {
        String key = "";
        try
        {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo info = context.getPackageManager().getPackageInfo("com.lanterix.plugin", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return key;
    }

    public static void LogOut(Activity act) { LogOut(act, true); }
    /**
     * Acts only while PluginService reports an authenticated user. When the menu is fading it only
     * sets isWaitForLogOut and clears nothing. The host's onLoggedOut fires only when the logout
     * ran and fireEvent is true.
     */
    public static void LogOut(Activity act, boolean fireEvent)
    {
        if (PluginService.isAuthenticated())
        {
            String scope = getScope(); // the callback gets the scope that is cleared below
            try
            {
                if (!PluginService.service.isFadingMenu)
                {
                    // The flag is cleared before the other steps, so if a later step throws,
                    // finally still fires the callback with the scope saved above.
                    PluginService.isWaitForLogOut = false;
                    // The SDK is initialized with PluginService.service before LoginManager is
                    // used; the Facebook session, the current token and the Google session are all
                    // dropped, and then the shared state is cleared.
                    FacebookSdk.sdkInitialize(PluginService.service);
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    googleSignOut();
                    PluginService.service.HideMenu(null);
                    PluginService.setUser(null);
                    PluginService.setAuthenticated(false);
                    setScope(null);
                    setUsername(null);
                    setPassword(null);
                }
                else PluginService.isWaitForLogOut = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (!PluginService.isWaitForLogOut && fireEvent)
                {
                    if (getLoginCallback() != null)
                    {
                        getLoginCallback().onLoggedOut(scope);
                    }
                }
            }
        }
    }

    /**
     * Validates the form fields and starts a request with the given process name. The password
     * must be 4 to 18 characters, so "abc" or an empty field fails. The username is required and
     * must also be 4 to 18 characters. The username is checked last, so when both fields fail,
     * focus ends on the username field.
     */
    private void attemptAuth(String processName)
    {
        // Ignores the call while a request is running, so repeated taps never start a second task.
        if (mAuthTask != null) return;

        // Clears errors from an earlier attempt so that only the current problems show.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            mPasswordView.setError("This password is too short");
            focusView = mPasswordView;
            cancel = true;
        } else if (password.length() < 4 || password.length() > 18) {
            mPasswordView.setError("Invalid Password Length");
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError("This field is required");
            focusView = mEmailView;
            cancel = true;
        } else if (email.length() < 4 || email.length() > 18) {
            mEmailView.setError("Invalid Username Length");
            focusView = mEmailView;
            cancel = true;
        }
        else
        {
            if (!isValidEmail(email))
            {
                mEmailView.setError("This email address is invalid");
                focusView = mEmailView;
                cancel = true;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The form is hidden before the task starts, so it cannot be submitted again while the
            // request runs.
            showProgress(true);
            mAuthTask = new UserAuthenticationTask(processName, email, password);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isValidEmail(String email) { return true; }
    private boolean isValidPassword(String password) { return true; }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
        else
        {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs once per login attempt: Authenticate runs off the main thread, and onPostExecute
     * handles the result on the main thread. The exception field carries the failure message from
     * the background thread to onPostExecute.
     */
    private class UserAuthenticationTask extends AsyncTask<Void, Void, User>
    {
        private Exception exception;
        private final String mProcessName;
        private final String mEmail;
        private final String mPassword;

        UserAuthenticationTask(String processName, String email, String password)
        {
            mProcessName = processName;
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected User doInBackground(Void... params)
        {
            return Authenticate(mEmail, mPassword);
        }

        @Override
        protected void onPostExecute(final User user)
        {
            // Cleared before anything else, so a new attempt can start once the result is shown.
            mAuthTask = null;
            showProgress(false);

            if (user != null)
            {
                // On success the host callback runs first, then PluginService records the user,
                // and the activity finishes with the user id as the "UserId" extra; finishing then
                // triggers onDestroy's callback.
                if (getLoginCallback() != null)
                {
                    getLoginCallback().onAuthenticationSuccess(user);
                }
                PluginService.setAuthenticated(true);
                PluginService.setUser(user);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("UserId", user.getId());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            else
            {
                if (getLoginCallback() != null)
                {
                    getLoginCallback().onAuthenticationFailure(exception.getMessage());
                }
                // On failure the activity stays open, and the message from exception is passed to
                // the host and shown in the error view.
                mPasswordView.requestFocus();
                mErrorView.setText(exception.getMessage());
            }
        }

        @Override
        protected void onCancelled()
        {
            mAuthTask = null;
            showProgress(false);
        }

        /**
         * The process name picks the endpoint and the User field that holds the username. Any
         * unknown name, including "LOGIN", falls to the default username and password login. For
         * example, "GGLOGIN" sets GoogleId to the username, UserPass to "" and scope to "GG".
         */
        private User Authenticate(String username, String password)
        {
            User u = new User();
            String urlString;
            switch (mProcessName)
            {
                case "REGISTER": urlString = "https://www.gameportal.example/Mobile/Register";
                    u.setUserName(username);
                    u.setUserPass(password);
                    u.setScope("VB");
                    break;
                case "FBLOGIN": urlString = "https://www.gameportal.example/Mobile/LoginByFacebook";
                    u.setFacebookId(username);
                    u.setUserPass("");
                    u.setScope("FB");
                    break;
                case "GGLOGIN": urlString = "https://www.gameportal.example/Mobile/LoginByGoogle";
                    u.setGoogleId(username);
                    u.setUserPass("");
                    u.setScope("GG");
                    break;
                default: urlString = "https://www.gameportal.example/Mobile/VBLogin";
                    u.setUserName(username);
                    u.setUserPass(password);
                    u.setScope("VB");
                    break;
            }
            String charset = "utf-8";
            // The security code hashes the raw values before any URL encoding. With username "abc"
            // and password "pass1" the hashed input is "abc_pass1_" followed by the token; on the
            // provider routes the password is the email.
            String securityCode = getSecurityCode(username + "_" + password + "_" + PluginService.token);
            try
            {
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Accept-Charset", charset);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                // Connecting and reading each time out after 15 seconds, and the timeout surfaces
                // through the IOException handler below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                // form values are URL-encoded so '&', '=' or '+' in them stay intact
                StringBuilder sb = new StringBuilder();
                // Field names depend on the route; on the Facebook and Google routes the password
                // argument goes out as Email.
                if (mProcessName.equals("FBLOGIN"))
                {
                    sb.append("FacebookId=").append(URLEncoder.encode(String.valueOf(u.getFacebookId()), charset));
                    sb.append("&Email=").append(URLEncoder.encode(String.valueOf(password), charset));
                }
                else if (mProcessName.equals("GGLOGIN"))
                {
                    sb.append("GoogleId=").append(URLEncoder.encode(String.valueOf(u.getGoogleId()), charset));
                    sb.append("&Email=").append(URLEncoder.encode(String.valueOf(password), charset));
                }
                else
                {
                    sb.append("UserName=").append(URLEncoder.encode(String.valueOf(u.getUserName()), charset));
                    sb.append("&Password=").append(URLEncoder.encode(String.valueOf(password), charset));
                }
                // The code is appended without encoding, since lowercase hex digits need none.
                sb.append("&SecurityCode=").append(securityCode);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(sb.toString().getBytes(charset));
                // getInputStream sends the request and waits for the reply; the reply's lines are
                // joined with no separator.
                InputStream responseStream = urlConnection.getInputStream();
                try
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, charset), 8);
                    StringBuilder sb2 = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null)
                    {
                        sb2.append(line);
                    }
                    responseStream.close();
                    String responseString = sb2.toString();
                    // The reply must split on ':' into exactly two parts. "Error:msg" fails with
                    // msg as the message, and any other two-part reply such as "A: 42" sets user
                    // id 42. A reply with extra colons gives "System Error 2". A two-part reply
                    // shorter than five characters, or a non-numeric id, throws and gives "System
                    // Error 1".
                    String[] responseParts = responseString.split(":");
                    if (responseParts.length != 2)
                    {
                        exception = new Exception("System Error 2");
                        return null;
                    }
                    else if (responseString.substring(0, 5).equals("Error"))
                    {
                        exception = new Exception(responseParts[1]);
                        return null;
                    }
                    else u.setId(Integer.parseInt(responseParts[1].trim()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    exception = new Exception("System Error 1");
                    return null;
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                exception = new Exception("Unable to connect server");
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Other I/O failures, such as timeouts or an HTTP error status raised by
                // getInputStream, pass on their own message.
                exception = e;
                return null;
            }
            return u;
        }

        /**
         * Makes the lowercase hex MD5 of the input. Adding 0x100 makes every byte three hex
         * digits, and substring(1) drops the leading 1: byte 0x0a gives 266, which is "10a" and
         * becomes "0a", and byte -1 gives 511, which is "1ff" and becomes "ff". A 16-byte digest
         * gives 32 characters. On failure it records the error and returns the string built so
         * far.
         */
        private String getSecurityCode(String beforeHash)
        {
            String securityCode = "";
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] resultByte = md.digest(beforeHash.getBytes("utf-8"));
                for (int i = 0; i < resultByte.length; i++)
                {
                    securityCode += Integer.toString((resultByte[i] & 0xff) + 0x100, 16).substring(1);
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                exception = new Exception("System Error 3");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                exception = new Exception("System Error 4");
            }
            return securityCode;
        }
    }

    /**
     * Downloads the bitmap at the first URL on a background thread and sets it as the given
     * button's background on the main thread. A failed download is printed and leaves the bitmap
     * null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        Button bmImage;

        public DownloadImageTask(Button bmImage)
        {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try
            {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            bmImage.setBackgroundDrawable(new BitmapDrawable(result));
        }
    }
}
