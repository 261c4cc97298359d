package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (the service is not rebuilt; the SDK is served, but it
 * reports only to Adjust's servers). There is no Adjust server: onCreate logs the config it is
 * given, trackEvent logs each event that would be sent, both under the tag "Adjust"; onResume
 * and onPause have nothing to do.
 */
public class Adjust {
    public static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
