/*
 * Shows member web pages inside a landscape activity and turns special links clicked in those
 * pages into native actions. onCreate builds a padded outer layout, then setContentLayout creates
 * the web view, and only after that the page named by the "CONTENT" intent extra is loaded with
 * the signed query from getParameters. Menu items load the same pages or log out, stop the service
 * or close. The WebViewClient checks each navigated URL against marker paths in a fixed order,
 * runs SMS, purchase, Facebook, deep-link or Firebase actions, and writes short text replies back
 * into the view. A static finish callback is shared by every instance and fired on destroy and
 * before logout or service stop.
 */
package com.lanterix.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanterix.plugin.lang.Lang;
import com.lanterix.plugin.util.IabResult;
import com.lanterix.plugin.util.Purchase;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class MemberActivity extends Activity {

	/**
	 * Page addresses that onCreate and the menu load with the getParameters query appended; when
	 * the user is authenticated each becomes, for example, the base plus
	 * "?UserId=...&GameCode=...".
	 */
	private final String URL_HOME = "https://www.playzone.example/Mobile";
	private final String URL_ANNOUNCEMENT = "https://www.playzone.example/Mobile/Announcement";
	private final String URL_EVENT = "https://www.playzone.example/Mobile/Event";
	private final String URL_WEBSITE = "https://www.playzone.example/Mobile/Website";
	private final String URL_GUIDE = "https://www.playzone.example/Mobile/Guide";
	private final String URL_PROFILE = "https://www.playzone.example/Mobile/UserProfile";
	private final String URL_REFILL = "https://www.playzone.example/Mobile/Refill";
	private final String URL_EXCHANGE = "https://www.playzone.example/Mobile/Exchange";
	private final String URL_HISTORY = "https://www.playzone.example/Mobile/History";
	private final String URL_CONTACT = "https://www.playzone.example/Mobile/Contact";
	private final String URL_ABOUT = "https://www.playzone.example/Mobile/About";
	private final String URL_SEVENT = "https://www.playzone.example/Mobile/SpecialEvent";
	private final String URL_SERIAL = "https://www.playzone.example/Mobile/Serial";
	/**
	 * Loaded by shouldOverrideUrlLoading after a store link has been handed to another app, so the
	 * view moves off that page.
	 */
	private final String URL_ERROR = "http://about:blank";
	/**
	 * These scheme-less markers are matched with contains anywhere in a navigated URL, including
	 * its query string, so a marker can trigger its action from any host that embeds it.
	 */
	private final String URL_GOOGLE = "play.google.com";
	private final String URL_LOGOUT = "www.playzone.example/Mobile/LogOut";
	private final String URL_STOPSERVICE = "www.playzone.example/Mobile/StopService";
	private final String URL_CLOSEWINDOW = "www.playzone.example/Mobile/CloseWindow";
	private final String URL_INAPPPURCHASE = "www.playzone.example/Mobile/InAppPurchase";
	private final String URL_FBHASHCODE = "www.playzone.example/Mobile/FBHashCode";
	private final String URL_FBLOGEVENT = "www.playzone.example/Mobile/FBLogEvent";
	private final String URL_DEEPLINK = "www.playzone.example/Mobile/DeepLink";
	private final String URL_FBMESSAGE = "www.playzone.example/Mobile/FBMessage";
	private final String URL_FBAPPLINK = "www.playzone.example/Mobile/FBAppLink";
	private final String URL_FBSDKVERSION = "www.playzone.example/Mobile/FBSdkVersion";
    /**
     * The plain Firebase marker is a prefix of both the subscribe and unsubscribe markers, which
     * is why the token branch must exclude them explicitly before the later branches can be
     * reached.
     */
    private final String URL_FIREBASE = "www.playzone.example/Mobile/Firebase";
    private final String URL_FIREBASE_SUBSCRIBE = "www.playzone.example/Mobile/FirebaseSubscribe";
    private final String URL_FIREBASE_UNSUBSCRIBE = "www.playzone.example/Mobile/FirebaseUnsubscribe";

	/**
	 * Item ids for onCreateOptionsMenu; onOptionsItemSelected switches on them, so each must stay
	 * distinct from the others and from android.R.id.home.
	 */
	private final static int menuAnnouncement = 1;
	private final static int menuEvent = 2;
	private final static int menuWebsite = 3;
	private final static int menuGuide = 4;
	private final static int menuProfile = 5;
	private final static int menuRefill = 6;
	private final static int menuExchange = 7;
	private final static int menuHistory = 8;
	private final static int menuContact = 9;
	private final static int menuAbout = 10;
	private final static int menuSEvent = 11;
	private final static int menuSerial = 12;
	private final static int menuLogout = 13;
	private final static int menuService = 14;
	private final static int menuCloseWindow = 15;

	/**
	 * Static, so one callback serves every instance and stays registered after an activity is
	 * destroyed until it is replaced or set to null.
	 */
	private static ActivityFinishedCallback activityFinishedCallback = null;

	static ActivityFinishedCallback getActivityFinishedCallback() {
		return activityFinishedCallback;
	}

	/**
	 * Set callable to call when activity is finished (destroyed)
	 */
	public static void setActivityFinishedCallback(ActivityFinishedCallback callback) {
		activityFinishedCallback = callback;
	}

	/**
	 * Created in setContentLayout during onCreate; the lifecycle, menu and result methods all
	 * dereference it and so depend on onCreate having run first.
	 */
	private AdvancedWebView webView;

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// On API 9 and later the screen is fixed to landscape, with the sensor choosing between
		// the two landscape directions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setActionBar();
		LinearLayout layout = getMainLayout();

		// Must run before any loadUrl below, because this call is what creates webView and adds it
		// inside the outer layout.
		setContentLayout(layout);

		setContentView(layout);

		// Making the outer layout focusable and requesting focus gives the window a focused view
		// before the input method calls that follow.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus(View.FOCUS_DOWN);

		// Hides any keyboard tied to the layout's window token, then toggles soft input with
		// SHOW_IMPLICIT, so the keyboard state is reset as the activity opens.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromInputMethod(layout.getWindowToken(), 0);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		// Without extras nothing is loaded and the view stays empty; a "CONTENT" value that
		// matches no case, which is compared case-sensitively, also loads nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String content_id = extras.getString("CONTENT");
			switch (content_id) {
				case "HOME":
					// When PluginService reports no authenticated user, getParameters returns an
					// empty string and the bare page address is loaded.
					webView.loadUrl(URL_HOME + getParameters());
					break;
				case "ANNOUNCEMENT":
					webView.loadUrl(URL_ANNOUNCEMENT + getParameters());
					break;
				case "EVENT":
					webView.loadUrl(URL_EVENT + getParameters());
					break;
				case "WEBSITE":
					webView.loadUrl(URL_WEBSITE + getParameters());
					break;
				case "GUIDE":
					webView.loadUrl(URL_GUIDE + getParameters());
					break;
				case "PROFILE":
					webView.loadUrl(URL_PROFILE + getParameters());
					break;
				case "REFILL":
					webView.loadUrl(URL_REFILL + getParameters());
					break;
				case "EXCHANGE":
					webView.loadUrl(URL_EXCHANGE + getParameters());
					break;
				case "HISTORY":
					webView.loadUrl(URL_HISTORY + getParameters());
					break;
				case "CONTACT":
					webView.loadUrl(URL_CONTACT + getParameters());
					break;
				case "ABOUT":
					webView.loadUrl(URL_ABOUT + getParameters());
					break;
				case "SEVENT":
					webView.loadUrl(URL_SEVENT + getParameters());
					break;
				case "SERIAL":
					webView.loadUrl(URL_SERIAL + getParameters());
					break;
				case "ERROR":
					webView.loadUrl(URL_ERROR + getParameters());
					break;
				// These four cases append the query to the scheme-less marker strings, the same
				// strings that shouldOverrideUrlLoading looks for with contains.
				case "GOOGLE":
					webView.loadUrl(URL_GOOGLE + getParameters());
					break;
				case "LOGOUT":
					webView.loadUrl(URL_LOGOUT + getParameters());
					break;
				case "STOPSERVICE":
					webView.loadUrl(URL_STOPSERVICE + getParameters());
					break;
				case "CLOSEWINDOW":
					webView.loadUrl(URL_CLOSEWINDOW + getParameters());
					break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The web view resumes after the activity, and in onPause it pauses before the activity,
		// so it is active only while the activity is.
		webView.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down first and the callback runs last, after the activity's own
		// teardown.
		webView.onDestroy();
		super.onDestroy();

		// Handle callback if registered
		if (activityFinishedCallback != null) {
			// Logout and stop-service also fire this callback before calling finish, and finish
			// leads here, so on those paths the callback receives two calls.
			activityFinishedCallback.onActivityFinished();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarding lets the web view library receive results of activities it started itself;
		// the activity does nothing else with them.
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	@SuppressWarnings("unused")
	private String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Group 0 equals Menu.NONE, so all items share one group; only this first item is pinned
    	// to the action bar and the rest go to overflow. Every label comes from Lang.Get with
    	// PluginService's language as it stands when the menu is built.
    	MenuItem item = menu.add(0,menuAnnouncement,0, Lang.Get(PluginService.getLang()).getMenuAnnouncement());
    	item.setIcon(android.R.drawable.ic_dialog_info);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
        item = menu.add(Menu.NONE,menuEvent,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuEvent());
    	item.setIcon(android.R.drawable.btn_star_big_on);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
        item = menu.add(Menu.NONE,menuWebsite,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuWebsite());
    	item.setIcon(android.R.drawable.ic_menu_mapmode);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuGuide,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuGuide());
    	item.setIcon(android.R.drawable.ic_menu_compass);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuProfile,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuProfile());
    	item.setIcon(android.R.drawable.ic_menu_myplaces);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuRefill,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuRefill());
    	item.setIcon(android.R.drawable.ic_menu_add);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuExchange,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuExchange());
    	item.setIcon(android.R.drawable.ic_menu_rotate);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuHistory,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuHistory());
    	item.setIcon(android.R.drawable.ic_menu_recent_history);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuContact,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuContact());
    	item.setIcon(android.R.drawable.sym_action_chat);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuAbout,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuAbout());
    	item.setIcon(android.R.drawable.ic_menu_info_details);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuSEvent,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuSpecialEvent());
    	item.setIcon(android.R.drawable.star_big_off);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE,menuSerial,Menu.NONE, Lang.Get(PluginService.getLang()).getMenuSerial());
    	item.setIcon(android.R.drawable.ic_menu_sort_by_size);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    	item = menu.add(Menu.NONE, menuLogout, Menu.NONE, Lang.Get(PluginService.getLang()).getMenuLogout());
        item.setIcon(android.R.drawable.ic_lock_power_off);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE, menuService, Menu.NONE, Lang.Get(PluginService.getLang()).getMenuStopService());
		item.setIcon(android.R.drawable.ic_delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE, menuCloseWindow, Menu.NONE, Lang.Get(PluginService.getLang()).getMenuCloseWindow());
		item.setIcon(android.R.drawable.ic_input_delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    	// The fourteen items above are added regardless; the return value of super decides whether
    	// the menu is shown.
    	return super.onCreateOptionsMenu(menu);
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for every id handled here; only unknown ids fall through to the superclass
    	// result.
    	boolean ret = true;
    	switch (item.getItemId()) {
    	// The up arrow enabled in setActionBar arrives here; it steps back in web history and does
    	// nothing on the first page.
    	case android.R.id.home:
			if (webView.canGoBack()){
				webView.goBack();
			}
	        break;
    	case menuAnnouncement:
    		webView.loadUrl(URL_ANNOUNCEMENT + getParameters());
			break;
    	case menuEvent:
    		webView.loadUrl(URL_EVENT + getParameters());
    		break;
    	case menuWebsite:
    		webView.loadUrl(URL_WEBSITE + getParameters());
			break;
    	case menuGuide:
    		webView.loadUrl(URL_GUIDE + getParameters());
			break;
    	case menuProfile:
    		webView.loadUrl(URL_PROFILE + getParameters());
			break;
    	case menuRefill:
    		webView.loadUrl(URL_REFILL + getParameters());
			break;
        case menuExchange:
            webView.loadUrl(URL_EXCHANGE + getParameters());
            break;
    	case menuHistory:
    		webView.loadUrl(URL_HISTORY + getParameters());
			break;
    	case menuContact:
    		webView.loadUrl(URL_CONTACT + getParameters());
			break;
    	case menuAbout:
    		webView.loadUrl(URL_ABOUT + getParameters());
    		break;
    	case menuSEvent:
    		webView.loadUrl(URL_SEVENT + getParameters());
			break;
        case menuSerial:
            webView.loadUrl(URL_SERIAL + getParameters());
            break;
    	case menuLogout:
			// The callback is notified before LoginActivity logs the user out and before the
			// activity finishes.
			if (activityFinishedCallback != null) {
				activityFinishedCallback.onActivityFinished();
			}
    		LoginActivity.LogOut(MemberActivity.this);
    		MemberActivity.this.finish();
    		break;
		// Same order as logout, but MainActivity stops the service instead of logging out.
		case menuService:
			if (activityFinishedCallback != null) {
				activityFinishedCallback.onActivityFinished();
			}
			MainActivity.StopService(MemberActivity.this);
			MemberActivity.this.finish();
			break;
		// Closing fires no callback here; it is reached only through onDestroy.
		case menuCloseWindow:
			MemberActivity.this.finish();
			break;
    	default:
        	ret = super.onOptionsItemSelected(item);
    	}
        return ret;
    }

	@NonNull
	private String getParameters() {
		// Stays empty for an unauthenticated user, so pages then load without a query string.
		String parameters = "";
		if (PluginService.isAuthenticated()) {
			// The minute-resolution UTC stamp is twelve digits, so a SecurityCode built from it
			// stays the same for every request made within the same minute.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String timeCode = formatter.format(new Date());
			// Hash input is id, game, time code and key joined by underscores, for example
			// "42_g1_<stamp>_<key>"; the key goes into the hash only and is never placed in the
			// query itself.
			String beforeHash = String.valueOf(PluginService.getCurrentUser().getId()) + "_" +
					PluginService.getGame() + "_" + timeCode + "_" + PluginService.getKey();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("?");
			stringBuilder.append("UserId=").append(PluginService.getCurrentUser().getId());
			stringBuilder.append("&GameCode=").append(PluginService.getGame());
			stringBuilder.append("&TimeCode=").append(timeCode);
			// The query values are appended as they come, without URL encoding, and SecurityCode
			// is the lowercase hex MD5 of beforeHash.
			stringBuilder.append("&SecurityCode=").append(getSecurityCode(beforeHash));
			stringBuilder.append("&Lang=").append(PluginService.getLang());
			stringBuilder.append("&V=").append(PluginService.getVersion());
			stringBuilder.append("&GV=").append(PluginService.getGameVersion());
			parameters = stringBuilder.toString();
		}
		return parameters;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of beforeHash; if either
	 * checked exception is thrown, it returns the empty or partial string built so far.
	 */
	static String getSecurityCode(String beforeHash) {
		String securityCode = "";
		try {
			// Create MD5 Hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] databytes = md.digest(beforeHash.getBytes("utf-8"));
            for (byte databyte : databytes) {
                // Adding 0x100 guarantees three hex digits and substring(1) keeps the last two, so
                // byte 0x0a becomes 0x10a, "10a", then "0a", keeping the leading zero.
                securityCode += Integer.toString((databyte & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return securityCode;
	}

	private LinearLayout getMainLayout() {
		LinearLayout layout = new LinearLayout(this);
		// Outer container with 16-pixel padding on every side that fills its parent and stacks
		// children vertically.
		layout.setPadding(16,16,16,16);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void setActionBar() {
		ActionBar actionBar = getActionBar();
		// Enabling home-as-up makes the icon deliver android.R.id.home, which
		// onOptionsItemSelected turns into web history navigation.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// Title is a fixed label followed by PluginService's version string.
		actionBar.setTitle("Playzone " + PluginService.getVersion());
		actionBar.setIcon(android.R.drawable.ic_dialog_dialer);
	}

	/**
	 * Adds a white, unpadded vertical container to the given layout, then creates and configures
	 * webView and places it inside that container, filling it.
	 */
	private LinearLayout setContentLayout(LinearLayout layout) {
		LinearLayout content = new LinearLayout(this);
		content.setPadding(0,0,0,0);
		content.setBackgroundResource(android.R.color.white);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(content, contentParams);
		// Reporting itself as a text editor lets the input method connect to the web view, so
		// fields inside pages can receive keyboard input.
		webView = new AdvancedWebView(this) {
		    @Override
		    public boolean onCheckIsTextEditor() {
		        return true;
		    }
		};
		// JavaScript, script-opened windows, overview mode, file access and zoom are all enabled
		// before the client and listener are attached.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
	         public void onPageStarted( WebView view, String url, Bitmap favicon ) 
	        {
	            super.onPageStarted( view, url, favicon );
	        }
	        @Override
	        public boolean shouldOverrideUrlLoading(final WebView view, String url) 
	        {
                // A null URL skips every branch yet still returns true, so nothing is loaded.
                if(url != null){
                    // Example: "sms:0812?body=Hi%20there" yields phone "0812" and body "Hi there".
                    // Without a "?", indexOf returns -1, substring throws, and the catch opens the
                    // raw URL with ACTION_VIEW instead.
                    if(url.startsWith("sms:")){
                        try{
                            String phone = url.substring(4 , url.indexOf("?"));
                            String body = url.substring(url.indexOf("?body=") + 6);
                            try {
                                body = URLDecoder.decode(body, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // An smsto URI opens a compose screen addressed to the phone number,
                            // and the decoded body is passed in the "sms_body" extra.
                            Intent composeIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
                            composeIntent.putExtra("sms_body", body);
                            MemberActivity.this.startActivity(composeIntent);
                        }catch(Exception ex1){
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							MemberActivity.this.startActivity(sendIntent);
                        }
                    }else if(url.contains(URL_LOGOUT)){
						if (activityFinishedCallback != null) {
							activityFinishedCallback.onActivityFinished();
						}
						LoginActivity.LogOut(MemberActivity.this);
            			MemberActivity.this.finish();
                    }else if(url.contains(URL_STOPSERVICE)){
						if (activityFinishedCallback != null) {
							activityFinishedCallback.onActivityFinished();
						}
						MainActivity.StopService(MemberActivity.this);
						MemberActivity.this.finish();
					}else if(url.contains(URL_CLOSEWINDOW)){
						MemberActivity.this.finish();
					}else if(url.contains(URL_INAPPPURCHASE)){
						// Everything after "InAppPurchase?" is decoded in one step before it is
						// split, so the split runs on the decoded text.
						final String mainParam = "InAppPurchase?";
						String params = url.substring(url.indexOf(mainParam) + mainParam.length());
						try {
							params = URLDecoder.decode(params, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						String sku = "";
						String user_id = "";
						String server_code = "";
						String service_code = "";

						String[] temp_params = params.split("&");
						for (String temp_param : temp_params) {
							if (temp_param.contains("=")) {
								// split drops trailing empty strings, so "SKU=" gives one element
								// and is skipped; with "a=b=c" only "b" is kept as the value.
								String[] temp_key = temp_param.split("=");
								if (temp_key.length > 1) {
									switch (temp_key[0]) {
										case "SKU":
											sku = temp_key[1];
											break;
										case "UserId":
											user_id = temp_key[1];
											break;
										case "ServerCode":
											server_code = temp_key[1];
											break;
										case "ServiceCode":
											// URLDecoder turns "+" into a space, so this puts the
											// plus signs back; for example "ServiceCode=a+b"
											// decodes to "a b" and is restored to "a+b".
											service_code = temp_key[1].replace(" ", "+");
											break;
									}
								}
							}
						}

						Log.e("ServiceCode", service_code);

						// All four values must be non-empty; if any is missing, the view shows
						// "Invalid Params" followed by the decoded query instead of starting the
						// purchase.
						if (sku.length() > 0 && user_id.length() > 0 && server_code.length() > 0 &&
								service_code.length() > 0) {
							// MainActivity runs the purchase flow, and the callback only logs the
							// result message.
							MainActivity.ShowInAppPurchase(MemberActivity.this, user_id, server_code,
									service_code, sku, new InAppPurchaseCallback() {
								@Override
								public void onFinished(IabResult result, Purchase info) {
									Log.e("Result IAP", result.getMessage());
								}
							});
						} else {
							view.loadDataWithBaseURL("", "Invalid Params : " + params, "text/html", "UTF-8", "");
						}
					}else if(url.contains(URL_FBHASHCODE)){
						// The app id is everything after "app_id=" up to the end of the URL,
						// including any parameters that follow it.
						final String mainParam = "app_id=";

						String fb_app_id = "";
						if (url.contains(mainParam))
						fb_app_id = url.substring(url.indexOf(mainParam) + mainParam.length());

						// && binds tighter than ||, so a non-empty id tries only the id overload
						// and an empty id tries only the default one; a failed init with an id
						// does not fall back to the default.
						if ((fb_app_id.length() > 0 && LoginActivity.initFacebook(MemberActivity.this, fb_app_id)) ||
								fb_app_id.length() == 0 && LoginActivity.initFacebook(MemberActivity.this)) {
							// The page shows the stored hash code, or the text "null" when there
							// is none.
							view.loadDataWithBaseURL("", PluginService.getFacebookHashCode() != null ?
									PluginService.getFacebookHashCode() : "null", "text/html", "UTF-8", "");
						} else {
							view.loadDataWithBaseURL("", "not init", "text/html", "UTF-8", "");
						}
					}else if(url.contains(URL_FBSDKVERSION)){
						final String mainParam = "app_id=";

						String fb_app_id = "";
						if (url.contains(mainParam))
							fb_app_id = url.substring(url.indexOf(mainParam) + mainParam.length());

						if ((fb_app_id.length() > 0 && LoginActivity.initFacebook(MemberActivity.this, fb_app_id)) ||
								fb_app_id.length() == 0 && LoginActivity.initFacebook(MemberActivity.this)) {
							// Shows "version<br>appId" when both are known, only one of them when
							// the other is null, and "null" when both are.
							String message = "null";
							if (FacebookSdk.getSdkVersion() != null) {
								message = FacebookSdk.getSdkVersion();
								if (FacebookSdk.getApplicationId() != null) {
									message += "<br>" + FacebookSdk.getApplicationId();
								}
							} else if (FacebookSdk.getApplicationId() != null) {
								message = FacebookSdk.getApplicationId();
							}
							view.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
						} else {
							view.loadDataWithBaseURL("", "not init", "text/html", "UTF-8", "");
						}
					}else if(url.contains(URL_FBLOGEVENT)){
						final String mainParam = "FBLogEvent?";

						// Unlike the purchase branch, this query is split without URL decoding.
						String params = url.substring(url.indexOf(mainParam) + mainParam.length());
						String sku = "";
						String currency = "";
						String user_id = "";
						String server_code = "";
						String app_id = "";

						String[] temp_params = params.split("&");
						for (String temp_param : temp_params) {
							if (temp_param.contains("=")) {
								String[] temp_key = temp_param.split("=");
								if (temp_key.length > 1) {
									switch (temp_key[0]) {
										case "SKU":
											sku = temp_key[1];
											break;
										case "Currency":
											currency = temp_key[1];
											break;
										case "UserId":
											user_id = temp_key[1];
											break;
										case "ServerCode":
											server_code = temp_key[1];
											break;
										case "AppId":
											app_id = temp_key[1];
											break;
									}
								}
							}
						}
						// Derives the amount from the SKU, for example "1_99usd" becomes "1.99"
						// and "thb35_00" becomes "35.00"; the remaining text must parse as a
						// double.
						String amountStr = sku.replace("thb", "").replace("usd", "").replace("_", ".").replace("e", "");
						// Fails early on a malformed amount
						Double.valueOf(amountStr);

						// Same init rule as the hash-code branch: an id selects only the id
						// overload and an empty id selects only the default.
						if ((app_id.length() > 0 && LoginActivity.initFacebook(MemberActivity.this, app_id)) ||
								app_id.length() == 0 && LoginActivity.initFacebook(MemberActivity.this)) {

							if (PluginService.getAppEventsLogger() != null) {
								Bundle parameters = new Bundle();
								// Currency.getInstance below throws IllegalArgumentException for a
								// missing or unknown ISO code, so a request without "Currency"
								// fails there; the content id is server code, a dash, then user
								// id.
								parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
								parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, sku);
								parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, server_code + "-" + user_id);
								parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1");

								// The amount is parsed again and logged as a purchase; a success
								// here writes nothing into the view.
								PluginService.getAppEventsLogger().logPurchase(BigDecimal.valueOf(Double.parseDouble(amountStr)),
										Currency.getInstance(currency), parameters);
							} else {
								view.loadDataWithBaseURL("", "null", "text/html", "UTF-8", "");
							}
						} else {
							view.loadDataWithBaseURL("", "not init", "text/html", "UTF-8", "");
						}
					}else if(url.contains(URL_DEEPLINK)){
						final String mainParam = "DeepLink?";

						// Everything after "DeepLink?" is decoded and used as the target URI.
						String deepView = url.substring(url.indexOf(mainParam) + mainParam.length());

						try {
							deepView = URLDecoder.decode(deepView, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The activity finishes before the intent starts; if no app can open the
						// URI, the exception is only printed and nothing is shown.
						MemberActivity.this.finish();

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(deepView));
							MemberActivity.this.startActivity(intent);
						}catch (Exception ex5){
							ex5.printStackTrace();
						}
					}else if(url.contains(URL_FBMESSAGE)){
						final String mainParam = "FBMessage?";

						String params = url.substring(url.indexOf(mainParam) + mainParam.length());

						String id = "";

						// With several pairs only the "ID" key is read. A single pair is taken as
						// the id whatever its key is, and the -1 limit keeps "ID=" as an empty id,
						// so nothing is launched.
						if (params.contains("&")) {
							String[] temp_params = params.split("&");
							for (String temp_param : temp_params) {
								if (temp_param.contains("=")) {
									String[] temp_key = temp_param.split("=");
									if (temp_key.length > 1) {
										switch (temp_key[0]) {
											case "ID":
												id = temp_key[1];
												break;
										}
									}
								}
							}
						} else if (params.contains("=")) {
							id = params.split("=", -1)[1];
						}

						MemberActivity.this.finish();

						if (id != null && id.length() > 0) {
							try {
								Uri uri = Uri.parse("fb-messenger://user/");
								uri = ContentUris.withAppendedId(uri, Long.parseLong(id));
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								MemberActivity.this.startActivity(intent);
							}catch (Exception ex4){
								ex4.printStackTrace();
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.facebook.orca"));
								MemberActivity.this.startActivity(intent);
							}
						}
					}else if(url.contains(URL_FBAPPLINK)){
						final String mainParam = "app_id=";

						String fb_app_id = "";
						if (url.contains(mainParam))
							fb_app_id = url.substring(url.indexOf(mainParam) + mainParam.length());
						Log.e("Playzone", fb_app_id);
						// fb_app_id starts as "" and is never null, so the id overload is always
						// tried first, even with an empty id; the default init runs only if that
						// attempt fails.
						if (fb_app_id != null && LoginActivity.initFacebook(MemberActivity.this, fb_app_id)) {
							LoginActivity.tryAppLink(MemberActivity.this, fb_app_id);
						} else if (LoginActivity.initFacebook(MemberActivity.this)) {
							LoginActivity.tryAppLink(MemberActivity.this);
						} else {
							view.loadDataWithBaseURL("", "null", "text/html", "UTF-8", "");
						}
					}else if(url.contains(URL_FIREBASE) && !url.contains(URL_FIREBASE_SUBSCRIBE)
							&& !url.contains(URL_FIREBASE_UNSUBSCRIBE)){
                        // Writes the current token, "null" when none has been issued, or a
                        // not-available message into the view.
                        if (PluginService.isFirebaseAvailable(MemberActivity.this)) {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (token != null) {
                                view.loadDataWithBaseURL("", token, "text/html", "UTF-8", "");
                            } else {
                                view.loadDataWithBaseURL("", "null", "text/html", "UTF-8", "");
                            }
                        } else {
                            view.loadDataWithBaseURL("", "Firebase is not available", "text/html", "UTF-8", "");
                        }
					}else if(url.contains(URL_FIREBASE_SUBSCRIBE)){
                        if (PluginService.isFirebaseAvailable(MemberActivity.this)) {
                            // The topic is everything after "topic=" to the end of the URL; an
                            // empty topic changes nothing and leaves the page as it was.
                            final String mainParam = "topic=";
                            String topic = "";
                            if (url.contains(mainParam))
                                topic = url.substring(url.indexOf(mainParam) + mainParam.length());
                            if (topic != null && topic.length() > 0) {
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                view.loadDataWithBaseURL("", "Subscribe to " + topic, "text/html", "UTF-8", "");
                            }
                        } else {
                            view.loadDataWithBaseURL("", "Firebase is not available", "text/html", "UTF-8", "");
                        }
					}else if(url.contains(URL_FIREBASE_UNSUBSCRIBE)){
                        // Mirrors the subscribe branch, but removes the topic instead of adding
                        // it.
                        if (PluginService.isFirebaseAvailable(MemberActivity.this)) {
                            final String mainParam = "topic=";
                            String topic = "";
                            if (url.contains(mainParam))
                                topic = url.substring(url.indexOf(mainParam) + mainParam.length());
                            if (topic != null && topic.length() > 0) {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                view.loadDataWithBaseURL("", "Unsubscribe from " + topic, "text/html", "UTF-8", "");
                            }
                        } else {
                            view.loadDataWithBaseURL("", "Firebase is not available", "text/html", "UTF-8", "");
                        }
					}else if(url.contains(URL_GOOGLE)){
                    	//Open url by ACTION_VIEW
                    	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						// After another app receives the URL, URL_ERROR is loaded so the view does
						// not stay on the store page.
						MemberActivity.this.startActivity(intent);
						view.loadUrl(URL_ERROR);
                    }else{
	            		// Any other URL is loaded in this same view, so ordinary links never leave
	            		// the activity.
	            		view.loadUrl(url);
                    }
                }
	        	// Always returning true stops the WebView from loading on its own, so every
	        	// navigation either goes through loadUrl above or is consumed by a branch.
	        	return true;
	        }
			@Override
	        public void onPageFinished( WebView view, final String url )
	        {
	            super.onPageFinished( view, url );
	        }
		});
		
		// Registers the activity with the web view library; every callback in this listener is
		// empty, so page events have no effect here.
		webView.setListener(this, new AdvancedWebView.Listener() {

			@Override
			public void onPageStarted(String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(String url) {
			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onDownloadRequested(String url, String userAgent, String contentDisposition,
					String mimeType, long contentLength) {
			}

			@Override
			public void onExternalPageRequest(String url) {
			}
		});
		
		webView.setFocusable(true);
		// The web view reuses the container's match-parent params, so it fills the white container
		// inside the padded outer layout.
		content.addView(webView, contentParams);
		return content;
	}

}
