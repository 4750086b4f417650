package com.drateto.function;

/**
 * Whether the quote subscriptions of the page on screen are live: a detail frame marks them
 * inactive while it is paused and active again when it resumes. Push handlers that update views
 * may ask isActive first.
 */
public final class SubscriptionManager {

    private static SubscriptionManager instance;

    private boolean active = true;

    private SubscriptionManager() {
    }

    public static synchronized SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized boolean isActive() {
        return active;
    }
}
