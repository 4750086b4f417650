package com.drateto.variable.object.trade.info;

import android.os.SystemClock;

/**
 * When the user was last active on a page; the trade side reads it for its idle timeout.
 */
public final class TradeMeta {

    private static long lastActive = SystemClock.elapsedRealtime();

    private TradeMeta() {
    }

    /** Records that a page has just been shown. */
    public static synchronized void refresh() {
        lastActive = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last refresh. */
    public static synchronized long idleMillis() {
        return SystemClock.elapsedRealtime() - lastActive;
    }
}
