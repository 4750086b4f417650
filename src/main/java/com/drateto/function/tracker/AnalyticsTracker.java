package com.drateto.function.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage tracking of the pages. Pages switch it off while paused and on when they show again;
 * events are kept (and logged) only while it is on.
 */
public final class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private boolean enabled = true;
    private final List<String> events = new ArrayList<String>();

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Same as setEnabled (the name the detail and real-time pages use). */
    public void setTracking(boolean tracking) {
        setEnabled(tracking);
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Records an event of a page when tracking is on. */
    public synchronized void track(String page, String event) {
        if (!enabled) {
            return;
        }
        String entry = page + ":" + event;
        events.add(entry);
        Log.d("AnalyticsTracker", entry);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** Same as setEnabled: pages switch tracking off while paused. */
    public synchronized void setActive(boolean active) {
        setEnabled(active);
    }

    /** A page's session starts: tracking on. */
    public void start(android.content.Context context) {
        setEnabled(true);
    }

    /** Hands the recorded events on (to the log) and drops them. */
    public synchronized void flush() {
        for (String e : events) {
            Log.d("AnalyticsTracker", "flush " + e);
        }
        events.clear();
    }

    /** The session ends: tracking off. */
    public void close() {
        setEnabled(false);
    }

    /** The session ends: what was recorded is handed on (flush) and tracking stops. */
    public void endSession() {
        flush();
        close();
    }

    /** The tracked screen came to the foreground (true) or left it: tracking follows it. */
    public void setForeground(boolean foreground) {
        setActive(foreground);
    }
}
