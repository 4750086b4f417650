package com.drateto.function.monitor;

import com.drateto.function.tracker.AnalyticsTracker;

/**
 * Whether a monitored screen (the odd-lot diagram) is in front: pages switch it off when they stop
 * and on when they resume; usage tracking follows it.
 */
public final class ScreenMonitor {

    private static ScreenMonitor instance;
    private boolean active;

    private ScreenMonitor() {
    }

    public static synchronized ScreenMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenMonitor();
        }
        return instance;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
        AnalyticsTracker.getInstance().setEnabled(active);
    }

    public synchronized boolean isActive() {
        return active;
    }
}
