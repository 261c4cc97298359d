package com.facebook.appevents;

import android.content.Context;

/** Stand-in for the Facebook SDK's app events logger; the app only creates and hands it out. */
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
