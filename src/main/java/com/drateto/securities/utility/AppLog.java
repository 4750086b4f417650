package com.drateto.securities.utility;

import android.util.Log;

/**
 * The app's debug log. Messages go to logcat under one tag; d, debug and log are the same call
 * under the names the pages use.
 */
public final class AppLog {

    public static final String TAG = "Drateto";

    /** Debug level set from the "ShowDebug" preference at login; 0 logs nothing. */
    public static int logLevel = 0;

    /** Level that gates logging of push payload values; 0 keeps them out of the log. */
    public static int level = 0;

    private AppLog() {
    }

    public static void log(String message) {
        if (logLevel > 0 || level > 0) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        log(message);
    }
}
