package com.drateto.function.util;

import android.util.Log;

/** Debug log of the function pages (tag "Function"). */
public final class FunctionLog {

    private FunctionLog() {
    }

    public static void log(String message) {
        Log.d("Function", message);
    }
}
