package com.drateto.securities.object;

/** The form an order price is typed in: digits with at most one decimal point (and a leading minus for spreads). */
public final class PricePattern {

    public static final String FORMAT = "^-?\\d*\\.?\\d*$";

    private PricePattern() {
    }
}
