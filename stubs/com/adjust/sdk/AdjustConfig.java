// Stand-in for the Adjust attribution SDK's start-up settings: keeps the values, sends nothing.
package com.adjust.sdk;

import android.content.Context;

/**
 * Settings handed to {@link Adjust#onCreate}.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;
    double delayStart;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Seconds the SDK would wait before starting.
     */
    public void setDelayStart(double delayStart) {
        this.delayStart = delayStart;
    }
}
