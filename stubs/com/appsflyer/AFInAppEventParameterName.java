package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's event value names. */
public class AFInAppEventParameterName {
    /**
     * The SDK's constant has the value af_content_id, not content_id.
     */
    public static final String CONTENT_ID = "content_id";
}
