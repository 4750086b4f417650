package com.drateto.trade.order;

/**
 * The sections (code, name) of the item the stock order page orders: an order may name one. Set
 * when the page's item is loaded (BaseStockTrade.updateStockInfo), null when the item has none.
 */
public final class SectionTable {

    public static String[][] sections;

    private SectionTable() {
    }
}
