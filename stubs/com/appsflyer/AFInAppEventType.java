package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's event names. */
public class AFInAppEventType {
    /**
     * The SDK's constant has the value af_purchase, not purchase.
     */
    public static final String PURCHASE = "purchase";
}
