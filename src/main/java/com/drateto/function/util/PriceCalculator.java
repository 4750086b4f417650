package com.drateto.function.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Price arithmetic without binary rounding errors: the operands are taken at their shortest
 * decimal form (String.valueOf), so 89.1 / 0.1 is exactly 891 and 891 * 0.1 exactly 89.1.
 */
public final class PriceCalculator {

    private PriceCalculator() {
    }

    private static BigDecimal decimal(double value) {
        return new BigDecimal(String.valueOf(value));
    }

    public static double add(double a, double b) {
        return decimal(a).add(decimal(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return decimal(a).subtract(decimal(b)).doubleValue();
    }

    public static double multiply(double a, double b) {
        return decimal(a).multiply(decimal(b)).doubleValue();
    }

    /** a / b to 20 significant digits; b 0 throws ArithmeticException. */
    public static double divide(double a, double b) {
        return decimal(a).divide(decimal(b), MathContext.DECIMAL128).doubleValue();
    }
}
