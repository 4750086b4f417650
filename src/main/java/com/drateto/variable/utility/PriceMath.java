package com.drateto.variable.utility;

import java.math.BigDecimal;

/**
 * Price steps on decimal texts without float rounding: add("17.05", "0.05") gives "17.1". An empty
 * or unreadable value counts as 0.
 */
public final class PriceMath {

    private PriceMath() {
    }

    public static String add(String price, String tick) {
        return toDecimal(price).add(toDecimal(tick)).stripTrailingZeros().toPlainString();
    }

    public static String subtract(String price, String tick) {
        return toDecimal(price).subtract(toDecimal(tick)).stripTrailingZeros().toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
