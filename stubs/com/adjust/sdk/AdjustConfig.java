package com.adjust.sdk;

import android.content.Context;

/** Stand-in for the Adjust SDK's config: app token, environment, default tracker, log level. */
public class AdjustConfig {
    private final String appToken;
    private final String environment;
    private String defaultTracker;
    private LogLevel logLevel;

    /**
     * The context is ignored here; the SDK's config keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment
                + " defaultTracker=" + defaultTracker + " logLevel=" + logLevel;
    }
}
