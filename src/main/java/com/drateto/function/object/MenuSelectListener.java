package com.drateto.function.object;

/**
 * The command picked in a stock's long-press menu (StockMenuHelper): cmd the command
 * ("CUSTOM_DELETE", "UPDATE_DELAY_ITEM" or a function name), id the entry's index.
 */
public interface MenuSelectListener {

    void onSelect(String cmd, int id);
}
