package com.drateto.trade.widget;

/**
 * The product lists the best five of the order pages checks: the products whose quotes run in
 * the after-hours session, which the quote server names with a "*" before the code (the "*"
 * code carries the whole day's quote), for futures and for options.
 */
public final class BestFive {

    /** Futures whose quotes come under their "*" code. */
    public static final String FUTURE_TYPE = "TXF,MXF,GDF,TGF";
    /** Options whose quotes come under their "*" code. */
    public static final String OPTION = "TXO";
    /**
     * The options the stop-order page (FuturesOptionStopPage) quotes under "*" from the start: none, as
     * QUOTE_ITEMS; they learn that from their quote's I_2 flag, which also asks their option chain (GETOPTEX).
     */
    public static final String OPTION_TYPE = "";
    /** The same lists under the names other pages use. */
    public static final String SESSION_KEY = FUTURE_TYPE + "," + OPTION;
    public static final String STAR_CODES = SESSION_KEY;
    /**
     * The products the style-3 option page (OptionOrderPage2) quotes under "*" from the start: its
     * options learn that from their quote's I_2 flag, which also asks their option chain (GETOPTEX).
     */
    public static final String QUOTE_ITEMS = FUTURE_TYPE;
    public static final String fullQuantityProducts = SESSION_KEY;

    private BestFive() {
    }

    /** Whether product (exactly) is one of the comma-separated list. */
    public static boolean contains(String list, String product) {
        if (list == null || product == null) {
            return false;
        }
        for (String code : list.split(",")) {
            if (code.equals(product)) {
                return true;
            }
        }
        return false;
    }
}
