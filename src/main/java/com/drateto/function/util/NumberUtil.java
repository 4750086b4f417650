package com.drateto.function.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Exact decimal arithmetic on the number texts of the quote data (prices, scales). A null or
 * empty operand counts as 1 for multiply / divide (a missing scale) and as 0 for add.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    private static BigDecimal value(String text, BigDecimal missing) {
        if (text == null || text.trim().length() == 0) {
            return missing;
        }
        return new BigDecimal(text.trim());
    }

    /** a × b as plain text, without trailing zeros. */
    public static String multiply(String a, String b) {
        return value(a, BigDecimal.ONE).multiply(value(b, BigDecimal.ONE)).stripTrailingZeros().toPlainString();
    }

    /** a ÷ b as plain text (17 significant digits at most), without trailing zeros. */
    public static String divide(String a, String b) {
        return value(a, BigDecimal.ONE).divide(value(b, BigDecimal.ONE), MathContext.DECIMAL64)
                .stripTrailingZeros().toPlainString();
    }

    /** a + b. */
    public static BigDecimal add(String a, String b) {
        return value(a, BigDecimal.ZERO).add(value(b, BigDecimal.ZERO));
    }

    /** a − b. */
    public static BigDecimal subtract(String a, String b) {
        return value(a, BigDecimal.ZERO).subtract(value(b, BigDecimal.ZERO));
    }
}
