package com.drateto.network;

/**
 * Options of a telegram send: how long to wait for the answer and whether a lost connection is
 * tried once more. DEFAULT (also named defaultOption and options by the pages) waits the channel's
 * own timeout (ServerSettings) and does not retry.
 */
public final class TelegramConfig {

    public static final TelegramConfig DEFAULT = new TelegramConfig(-1, false);
    public static final TelegramConfig defaultOption = DEFAULT;
    public static final TelegramConfig options = DEFAULT;

    /** Milliseconds to wait for the answer; negative for the channel's own timeout. */
    public final int timeoutMillis;
    public final boolean retry;

    public TelegramConfig(int timeoutMillis, boolean retry) {
        this.timeoutMillis = timeoutMillis;
        this.retry = retry;
    }

    /** The time to wait for the answer under these options. */
    public int effectiveTimeout() {
        return timeoutMillis < 0 ? ServerSettings.timeoutMillis() : timeoutMillis;
    }
}
