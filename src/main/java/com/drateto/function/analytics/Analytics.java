package com.drateto.function.analytics;

import android.app.Activity;

import com.drateto.function.tracker.AnalyticsTracker;

/**
 * The usage tracking session of a page (on the app's AnalyticsTracker): start opens a session for
 * the page, stop ends it, reset forgets which page it was.
 */
public final class Analytics {

    private static Analytics instance;

    private String page;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public synchronized void start(Activity activity) {
        page = activity == null ? "" : activity.getClass().getSimpleName();
        AnalyticsTracker.getInstance().setEnabled(true);
        AnalyticsTracker.getInstance().track(page, "start");
    }

    public synchronized void stop() {
        if (page != null) {
            AnalyticsTracker.getInstance().track(page, "stop");
        }
    }

    public synchronized void reset() {
        page = null;
    }

    public synchronized void setEnabled(boolean enabled) {
        AnalyticsTracker.getInstance().setEnabled(enabled);
    }
}
