package com.drateto.function.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the failures that pages catch and carry on from (database writes and the like), logged
 * and held for inspection; the newest MAX_RECORDS are kept.
 */
public final class InstrumentedLog {

    private static final String TAG = "InstrumentedLog";
    private static final int MAX_RECORDS = 50;
    private static final List<Throwable> records = new ArrayList<Throwable>();

    private InstrumentedLog() {
    }

    public static synchronized void record(Throwable t) {
        if (t == null) {
            return;
        }
        Log.w(TAG, t.toString(), t);
        records.add(t);
        if (records.size() > MAX_RECORDS) {
            records.remove(0);
        }
    }

    public static synchronized List<Throwable> getRecords() {
        return new ArrayList<Throwable>(records);
    }
}
