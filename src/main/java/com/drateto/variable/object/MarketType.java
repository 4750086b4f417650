package com.drateto.variable.object;

/**
 * The markets of an item's market field: US for the American markets, HK for Hong Kong, CN for
 * Shanghai and Shenzhen (as the quote server names them: "US", "HK", "SH", "SZ").
 */
public final class MarketType {

    private MarketType() {
    }

    public static boolean isUS(String market) {
        return "US".equalsIgnoreCase(market);
    }

    public static boolean isHK(String market) {
        return "HK".equalsIgnoreCase(market);
    }

    public static boolean isCN(String market) {
        return "SH".equalsIgnoreCase(market) || "SZ".equalsIgnoreCase(market) || "CN".equalsIgnoreCase(market);
    }
}
