package com.drateto.securities.object;

/**
 * How a market's prices step: by fixed ticks (TW futures / options ladder, overseas contracts'
 * own tick), or by the stock ladder of the exchange.
 */
public enum TickType {
    STOCK, FUTURES, OPTIONS, OVERSEAS;

    /** The tick kind of a market type ("03" futures, "04" options, "OSF" / "05" overseas, others stocks). */
    public static TickType fromMarket(String marketType) {
        if (marketType == null) {
            return STOCK;
        }
        switch (marketType) {
            case "03":
                return FUTURES;
            case "04":
                return OPTIONS;
            case "OSF":
            case "05":
                return OVERSEAS;
            default:
                return STOCK;
        }
    }
}
