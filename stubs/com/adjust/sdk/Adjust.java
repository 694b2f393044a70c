// Stand-in for the Adjust attribution SDK's entry point: records what it is given, sends nothing.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static SDK facade; nothing leaves the device.
 */
public final class Adjust {
    static AdjustConfig config;
    static boolean resumed;
    static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    private Adjust() {
    }

    /**
     * Keeps the config the SDK would start with.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    /**
     * Keeps a key/value pair that would be sent with each session; a later value replaces an
     * earlier one.
     */
    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }
}
