package com.drateto.variable.object.trade;

/**
 * What a page hands the trade activity (TradeActivity.setTradeListener) to be told of the trade
 * session; the activity keeps the last one given (see TradeActivity.Listeners).
 */
public interface TradeListener {
}
