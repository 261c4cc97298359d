package com.appsflyer.attribution;

/** Stand-in for the AppsFlyer SDK's listener of a request's outcome. */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
