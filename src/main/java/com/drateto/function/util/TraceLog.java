package com.drateto.function.util;

import android.util.Log;

/** The trace of the app's steps (debug log under the tag "Trace"). */
public final class TraceLog {

    private TraceLog() {
    }

    public static void log(String message) {
        Log.d("Trace", message);
    }
}
