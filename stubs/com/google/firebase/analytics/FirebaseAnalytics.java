package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics (not served here): getInstance gives the app's one instance. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
