package com.drateto.variable.object.trade;

import android.app.Activity;

/**
 * The host that keeps the user's watch list: a quote action adds an item to it.
 */
public interface StockActionHandler {

    /** Adds code (of productType) to the watch list, telling the user on activity. */
    void addStock(String code, String productType, Activity activity);
}
