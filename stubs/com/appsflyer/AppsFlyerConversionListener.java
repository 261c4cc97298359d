package com.appsflyer;

import java.util.Map;

/** Stand-in for the AppsFlyer SDK's listener of the install's attribution. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
