package com.drateto.variable.object.trade;

/**
 * A page that follows the trade side's stock list (the host's resolveTradeAction binds one to it).
 */
public interface TradeObserver extends StockListListener {
}
