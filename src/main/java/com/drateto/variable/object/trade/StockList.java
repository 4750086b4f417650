package com.drateto.variable.object.trade;

/**
 * A stock list kept with the trade side: refresh() (re)loads it, setStocks replaces it; its
 * listener hears about both.
 */
public interface StockList extends TradeAction {

    String[] getStocks();

    void setStocks(String[] codes);
}
