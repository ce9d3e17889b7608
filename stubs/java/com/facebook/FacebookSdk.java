/*
 * Stand-in for the Facebook SDK's FacebookSdk (the SDK is not served by the registries here):
 * keeps the initialized state, the application id and an SDK version.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final String SDK_VERSION = "4.0.0-standin";
    private static boolean initialized = false;
    private static String applicationId = null;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
