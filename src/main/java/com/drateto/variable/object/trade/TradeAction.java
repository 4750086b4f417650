package com.drateto.variable.object.trade;

/**
 * Something the trade side does for a page; refresh() runs it again.
 */
public interface TradeAction {

    void refresh();
}
