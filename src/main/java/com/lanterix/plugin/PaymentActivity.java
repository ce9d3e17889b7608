/*
 * Shows the portal's top-up page in a full-screen WebView, signing the user and server into it
 * through a hashed security code in the first URL. While the user pays, page links are inspected:
 * sms: links are sent as text messages, redirects to the payment gateway open outside the app, and
 * a redirect carrying a Code value is remembered as the exchange code. The close button finishes
 * the activity and, on Jelly Bean and later, hands that code to the static Callback set by the
 * caller.
 */
package com.lanterix.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PaymentActivity extends Activity {

    /**
     * First URL loaded; the back button returns here instead of leaving the screen.
     */
    String homeUrl = "";
    WebView view = null;

    /**
     * Stays empty until the page redirects to the Index2 Code URL, so the callback receives "" if
     * no such redirect happened.
     */
    private String exchangeCode = "";

    /**
     * Set by MainActivity.ShowPayment before the activity starts; static, so only the latest
     * caller's callback is held.
     */
    public static PaymentFinishedCallback Callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Dialog_NoActionBar);
        try {
            String userId = getIntent().getStringExtra("userId");
            String serverCode = getIntent().getStringExtra("serverCode");
            String extra1 = getIntent().getStringExtra("extra1");
            String extra2 = getIntent().getStringExtra("extra2");
            String extra3 = getIntent().getStringExtra("extra3");
            String extra4 = getIntent().getStringExtra("extra4");
            String extra5 = getIntent().getStringExtra("extra5");
            // The hash joins user id, server code and plugin token with underscores; a missing
            // extra is appended as the text "null".
            String SecurityCode = getSecurityCode(userId + "_" + serverCode + "_" + PluginService.token);
            StringBuilder addr = new StringBuilder();
            addr.append("https://www.gameportal.example/MobileRefill/DirectLogin");
            addr.append("?UserId=").append(userId);
            addr.append("&ServerCode=").append(serverCode);
            addr.append("&SecurityCode=").append(SecurityCode);
            addr.append("&Extra1=").append(extra1);
            addr.append("&Extra2=").append(extra2);
            addr.append("&Extra3=").append(extra3);
            addr.append("&Extra4=").append(extra4);
            addr.append("&Extra5=").append(extra5);
            String addr_str = addr.toString();

            FrameLayout layout = new FrameLayout(this);
            final PaymentActivity activity = this;
            // Reporting itself as a text editor lets the soft keyboard open for the page's input
            // fields.
            final WebView view = new WebView(this) {
                @Override
                public boolean onCheckIsTextEditor() {
                    return true;
                }
            };
            homeUrl = addr_str;
            this.view = view;
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            view.setWebViewClient(new WebViewClient() {
                String vbHttp = "http://www.gameportal.example/MobileRefill/Index2?Code=";
                String vbHttps = "https://www.gameportal.example/MobileRefill/Index2?Code=";
                String twoc2pHttp = "http://www.gameportal.example/MobileRefill/TwoC2PRedirect";
                String twoc2pHttps = "https://www.gameportal.example/MobileRefill/TwoC2PRedirect";

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    boolean rtn = false;
                    // sms: links are sent directly; if that fails, they are handed to the system
                    if (urlNewString != null && urlNewString.startsWith("sms:")) {
                        try {
                            // The number is the text between "sms:" and the first "?" and the body
                            // is everything after "?body=", URL-decoded. For "sms:4321?body=A%20B"
                            // the message "A B" goes to 4321. A link without "?" makes substring
                            // throw, which drops to the fallback below.
                            String phoneNumber = urlNewString.substring(4, urlNewString.indexOf("?"));
                            String message = urlNewString.substring(urlNewString.indexOf("?body=") + 6);
                            try {
                                message = URLDecoder.decode(message, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            }
                            SmsManager smgr = SmsManager.getDefault();
                            smgr.sendTextMessage(phoneNumber, null, message, null, null);
                        } catch (Exception ex) {
                            // If direct sending fails, the link is handed to whatever app handles
                            // it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                            startActivity(intent);
                        }
                        rtn = true;
                    } else if (urlNewString.startsWith(vbHttp) || urlNewString.startsWith(vbHttps)) {
                        // Keeps only the text after the prefix, so ".../Index2?Code=XYZ" stores
                        // "XYZ"; a later Code redirect overwrites the earlier value.
                        exchangeCode = urlNewString.replace(vbHttps, "").replace(vbHttp, "");
                    } else if (urlNewString.startsWith(twoc2pHttp) || urlNewString.startsWith(twoc2pHttps)) {
                        // Gateway redirects are opened outside the app through ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                        startActivity(intent);
                        rtn = true;
                    }
                    return rtn;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errCode, String errStr, String failUrl) {
                    // Any load error is only shown as a short toast; the page stays open.
                    Toast.makeText(activity, "Error : " + errStr, Toast.LENGTH_SHORT).show();
                }
            });
            view.setFocusable(true);
            view.loadUrl(addr_str);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.FILL;
            layout.addView(view, params);

            ImageView closeBtn;
            // View.setBackground exists only from Jelly Bean, so older devices get the variant
            // built on setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                closeBtn = getCloseButtonOld(this, layout, view);
            } else {
                closeBtn = getCLoseButton(this, layout, view);
            }

            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layout.addView(closeBtn, closeParams);

            setContentView(layout);
            // Locks the screen to landscape, letting the sensor choose between the two landscape
            // directions.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception ex) {
            // Any exception during setup is only printed, and the activity then stays open without
            // the WebView layout.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen; it reloads the start page, so the close button is the way
        // out.
        if (view != null) {
            view.loadUrl(homeUrl);
        }
    }

    /**
     * Builds the red rounded close button; clicking it turns off JavaScript in the page, finishes
     * the activity and then passes exchangeCode to Callback if one is set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ImageView getCLoseButton(final Activity parent, FrameLayout layout, final WebView wv) {
        layout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        ImageView imgView = new ImageView(this);
        imgView.setFocusable(true);
        imgView.setClickable(true);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        imgView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(24);
        shape.setColor(Color.parseColor("#FFFF3333"));
        imgView.setBackground(shape);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.getSettings().setJavaScriptEnabled(false);
                parent.finish();
                if (Callback != null) {
                    Callback.onActivityFinished(exchangeCode);
                }
            }
        });
        return imgView;
    }

    /**
     * Same button for devices before Jelly Bean, but its listener only finishes the activity and
     * does not report exchangeCode.
     */
    private ImageView getCloseButtonOld(final Activity parent, FrameLayout layout, final WebView wv) {
        layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imgView = new ImageView(this);
        imgView.setFocusable(true);
        imgView.setClickable(true);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        imgView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(24);
        shape.setColor(Color.parseColor("#FFFF3333"));
        imgView.setBackgroundDrawable(shape);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.getSettings().setJavaScriptEnabled(false);
                parent.finish();
            }
        });
        return imgView;
    }

    /**
     * Same MD5 routine as in MainActivity: 32 lowercase hex characters, or "" when hashing fails.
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
                // Each byte is padded to two hex digits by adding 0x100 and dropping the leading
                // 1.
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
