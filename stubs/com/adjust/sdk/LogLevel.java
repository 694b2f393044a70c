// Stand-in for the Adjust attribution SDK's log levels: only the one the app uses.
package com.adjust.sdk;

/**
 * How much the SDK would log; SUPRESS means nothing.
 */
public enum LogLevel {
    SUPRESS
}
