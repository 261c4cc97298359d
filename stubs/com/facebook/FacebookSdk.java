package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's entry point (the sign-in service is not rebuilt here):
 * setApplicationId keeps the app id, sdkInitialize marks the SDK initialised, isInitialized tells
 * whether it is.
 */
public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * No app id is read from the manifest here, unlike the SDK.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialised for app " + applicationId);
    }
}
