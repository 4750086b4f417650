package com.drateto.function.mtksmart;

/**
 * The smart (strategy) groups of the signed-in customer for the watch list: PREF_KEY is the
 * preference their list is kept under ("name:id,id@..."), which follows the customer init names.
 */
public final class SmartStockHelper {

    public static String PREF_KEY = SmartPrefs.groupKey;

    private SmartStockHelper() {
    }

    /** The customer (and session) whose smart groups are shown. */
    public static void init(String customerId, String sessionId) {
        SmartPrefs.load(customerId, sessionId);
        PREF_KEY = SmartPrefs.groupKey;
    }
}
