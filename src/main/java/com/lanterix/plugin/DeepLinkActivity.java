package com.lanterix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();

        String packageName = data.getQueryParameter("package");
        String url = data.getQueryParameter("url");

        if (packageName != null && packageName.length() > 0 && isPackageInstalled(packageName)) {
            try {
                PackageManager manager = getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            try {
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(launchIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (url != null && url.length() > 0) {
                    try {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(launchIntent);
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }
        }

        finish();
    }

    /**
     * Treats the package as installed unless getPackageInfo throws NameNotFoundException; flag 0
     * asks for no extra package data.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean found = true;
        try {
            getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
