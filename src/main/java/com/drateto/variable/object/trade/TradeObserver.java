package com.drateto.variable.object.trade;

/**
 * A page that follows the trade side's stock list (the host's resolveTradeAction binds one to it).
 */
public interface TradeObserver extends StockListListener {

    /** A message of the trade side for the page (e.g. what=1: show the holdings list, obj its codes). */
    default void onTradeMessage(android.os.Message msg) {
        android.util.Log.d("TradeObserver", "trade message " + msg.what + " not handled by " + getClass().getName());
    }
}
