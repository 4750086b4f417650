package com.drateto.finance.chart;

import com.drateto.variable.object.STKItem;

/**
 * The live quote of the item the charts show: whether it trades now (quote flag) and its last
 * deal price, which the price charts mark with a line.
 */
public final class QuoteState {

    private static boolean live;
    private static String code;
    private static float lastPrice = Float.NaN;

    private QuoteState() {
    }

    public static synchronized void update(boolean quoteFlag, STKItem item) {
        live = quoteFlag && item != null;
        code = item == null ? null : item.code;
        lastPrice = Float.NaN;
        if (item != null && item.deal != null) {
            try {
                lastPrice = Float.parseFloat(item.deal.trim());
            } catch (NumberFormatException e) {
                lastPrice = Float.NaN;
            }
        }
    }

    public static synchronized boolean isLive() {
        return live;
    }

    /** The last price when the item of code is quoted live, else NaN. */
    public static synchronized float getLastPrice(String forCode) {
        if (!live || code == null || !code.equals(forCode)) {
            return Float.NaN;
        }
        return lastPrice;
    }
}
