package com.drateto.variable.object.trade;

/**
 * Hears when a stock list has been loaded or changed.
 */
public interface StockListListener {

    void onDataLoaded();
}
