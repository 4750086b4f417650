package com.drateto.function.log;

import android.util.Log;

/**
 * Records errors the pages caught but carried on from (e.g. a tick row they could not show),
 * with the data that caused them, in the log.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void logException(Throwable e, String detail) {
        Log.e(TAG, detail == null ? "" : detail, e);
    }
}
