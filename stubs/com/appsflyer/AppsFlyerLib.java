package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK; the attribution service is not rebuilt, and there
 * is no AppsFlyer server here. init keeps the dev key and the conversion listener; start tells
 * the request listener the outcome and hands the conversion listener the attribution that the
 * service holds, which is none (onConversionDataFail) until setConversionData, standing in for
 * the server's answer, gives it one. logEvent logs each event under the tag "AppsFlyer".
 */
public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey = "";
    private AppsFlyerConversionListener conversionListener;
    private Map<String, Object> conversionData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Empty here; in the SDK these choose whether device identifiers are collected.
     */
    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    /** devKey, where not empty, replaces the one that init was given. */
    public void start(Context context, String devKey, AppsFlyerRequestListener requestListener) {
        if (devKey != null && !devKey.isEmpty()) {
            this.devKey = devKey;
        }
        if (this.devKey == null || this.devKey.isEmpty()) {
            requestListener.onError(1, "no dev key");
            return;
        }
        Log.i(TAG, "start devKey=" + this.devKey);
        // Success is reported with no network request, and the conversion callback runs at once on
        // the caller's thread; the SDK delivers it later.
        requestListener.onSuccess();
        if (conversionListener == null) {
            return;
        }
        if (conversionData == null) {
            conversionListener.onConversionDataFail("no attribution for this install");
        } else {
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Logged only; the SDK sends the event to its servers.
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    /** Stands in for the AppsFlyer server: the attribution that start hands on from now on. */
    public void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }
}
