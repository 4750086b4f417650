package com.drateto.function.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports unexpected states the app can go on from: each report is logged with its details and
 * the last ones are kept for the diagnostics pages.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final int KEEP = 20;
    private static final List<String> reports = new ArrayList<String>();

    private ErrorReporter() {
    }

    public static synchronized void report(Throwable error, String details) {
        String text = error + (details == null ? "" : " | " + details);
        Log.w(TAG, text, error);
        reports.add(text);
        if (reports.size() > KEEP) {
            reports.remove(0);
        }
    }

    /** The kept reports, oldest first. */
    public static synchronized List<String> getReports() {
        return new ArrayList<String>(reports);
    }
}
