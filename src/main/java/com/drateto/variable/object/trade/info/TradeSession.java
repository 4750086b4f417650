package com.drateto.variable.object.trade.info;

import com.drateto.variable.object.trade.TradeManager;

/**
 * Whether a trade session is running.
 */
public final class TradeSession {

    private TradeSession() {
    }

    public static boolean isActive() {
        return TradeManager.TradeSession != null;
    }
}
