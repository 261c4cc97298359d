package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's entry point, under the names the app calls (the sign-in
 * service is not rebuilt here): E keeps the app id, C marks the SDK initialised, w tells whether
 * it is.
 */
public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static void E(String appId) {
        applicationId = appId;
    }

    public static boolean w() {
        return initialized;
    }

    public static void C(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialised for app " + applicationId);
    }
}
