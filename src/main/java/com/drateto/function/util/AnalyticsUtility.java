package com.drateto.function.util;

/** Usage events of the pages (page, key, value), kept with the app's event records. */
public final class AnalyticsUtility {

    private static final AnalyticsUtility INSTANCE = new AnalyticsUtility();

    private AnalyticsUtility() {
    }

    public static AnalyticsUtility getInstance() {
        return INSTANCE;
    }

    public void track(String page, String key, String value) {
        AppEventDispatcher.getInstance().logEvent(page, key, value);
    }
}
