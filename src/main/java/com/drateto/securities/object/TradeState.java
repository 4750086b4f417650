package com.drateto.securities.object;

/** What the stock order being built is about, kept while it is sent: the item's stock type. */
public final class TradeState {

    public static String stockType = "";

    private TradeState() {
    }
}
