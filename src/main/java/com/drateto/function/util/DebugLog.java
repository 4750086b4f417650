package com.drateto.function.util;

import android.util.Log;

/** The pages' debug log (logcat tag "Drateto"). */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d("Drateto", String.valueOf(message));
    }

    /** log under the name the web pages use. */
    public static void print(String message) {
        log(message);
    }
}
