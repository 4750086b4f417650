package com.drateto.securities.object;

/** The characters a typed futures price may hold: an optional minus, digits and one decimal point. */
public final class PriceFormat {

    /** A price made only of an optional leading minus, digits and at most one point ("-", "12." pass; "1a", "1.2.3" fail). */
    public static final String PATTERN = "^[-]?\\d*(\\.\\d*)?$";

    private PriceFormat() {
    }
}
