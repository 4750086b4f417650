package com.drateto.function.report;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a problem that did not stop the app (logged, and kept for the app's problem report)
 * with a note of the state it happened in.
 */
public final class CrashReporter {

    private static final List<String> reports = new ArrayList<String>();

    private CrashReporter() {
    }

    public static synchronized void report(Throwable problem, String note) {
        String entry = String.valueOf(problem) + " | " + note;
        reports.add(entry);
        Log.e("CrashReporter", entry, problem);
    }

    /** The problems reported so far, oldest first. */
    public static synchronized List<String> getReports() {
        return new ArrayList<String>(reports);
    }
}
