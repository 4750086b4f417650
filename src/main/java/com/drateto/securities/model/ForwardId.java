package com.drateto.securities.model;

/**
 * Where an account query row forwards to: the order page of its market, or (any other id) the
 * quote actions of the row's item.
 */
public enum ForwardId {
    StockOrder, OddLotOrder, FuturesOptionsOrder, SubBrokerageOrder, OverseasFuturesOrder, StockQuote;

    /** The id a page names in text (its enum name, case ignored), or StockQuote for any other text. */
    public static ForwardId of(String name) {
        for (ForwardId id : values()) {
            if (id.name().equalsIgnoreCase(name)) {
                return id;
            }
        }
        return StockQuote;
    }
}
