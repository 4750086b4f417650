package com.drateto.variable.object.trade.info;

/**
 * Whether a trade session is running, that is whether TradeManager.TradeSession is set.
 * <p>
 * The field is read by name, so the quote pages' base class that asks does not need the whole
 * trade side to build; without the trade side no session runs.
 */
public final class TradeSession {

    private static final String MANAGER = "com.drateto.variable.object.trade.TradeManager";

    private TradeSession() {
    }

    public static boolean isActive() {
        try {
            return Class.forName(MANAGER).getField("TradeSession").get(null) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
