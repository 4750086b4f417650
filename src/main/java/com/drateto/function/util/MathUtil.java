package com.drateto.function.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic under the name some pages use; see NumberUtil.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static String multiply(String a, String b) {
        return NumberUtil.multiply(a, b);
    }

    public static String divide(String a, String b) {
        return NumberUtil.divide(a, b);
    }

    public static BigDecimal add(String a, String b) {
        return NumberUtil.add(a, b);
    }
}
