package com.drateto.variable.object;

/** What a KBar can draw for an item. */
public final class KBarHelper {

    private KBarHelper() {
    }

    private static boolean isNumber(String s) {
        if (s == null) {
            return false;
        }
        try {
            return Double.parseDouble(s.trim().replace("+", "")) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The item has up and down limit prices. */
    public static boolean hasLimitPrices(STKItem item) {
        return item != null && isNumber(item.upPrice) && isNumber(item.downPrice);
    }

    /** The item has today's prices and its limits (everything a KBar scales by). */
    public static boolean hasFullKBarData(STKItem item) {
        return hasLimitPrices(item) && isNumber(item.open) && isNumber(item.high) && isNumber(item.low);
    }
}
