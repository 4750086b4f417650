package com.drateto.function.state;

import com.drateto.function.tracker.AnalyticsTracker;

/**
 * Whether the app's diagram pages are in the foreground: they set it off when they pause and on
 * when they resume; usage tracking follows it.
 */
public final class ForegroundState {

    private static ForegroundState instance;
    private boolean foreground;

    private ForegroundState() {
    }

    public static synchronized ForegroundState getInstance() {
        if (instance == null) {
            instance = new ForegroundState();
        }
        return instance;
    }

    public synchronized void setForeground(boolean foreground) {
        this.foreground = foreground;
        AnalyticsTracker.getInstance().setEnabled(foreground);
    }

    public synchronized boolean isForeground() {
        return foreground;
    }
}
