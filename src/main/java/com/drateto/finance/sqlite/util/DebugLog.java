package com.drateto.finance.sqlite.util;

import android.util.Log;

/**
 * Debug output of the storage code, on when the "Drateto" log tag is loggable at DEBUG
 * (adb shell setprop log.tag.Drateto DEBUG).
 */
public class DebugLog {

    private static final String TAG = "Drateto";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Logs message when debug output is on (isEnabled). */
    public static void print(String message) {
        if (isEnabled()) {
            log(message);
        }
    }

    /** Debug output under a tag of its own, when debug output is on. */
    public static void debug(String tag, String message) {
        if (isEnabled()) {
            Log.d(TAG, tag + ": " + message);
        }
    }

    /** Same as debug(tag, message). */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /** An error, always logged. */
    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    private static volatile int level;

    /** The debug level (the login page's manual IP dialog raises it to 3); above 0 logs. */
    public static void setLevel(int value) {
        level = value;
    }

    public static int getLevel() {
        return level;
    }
}
