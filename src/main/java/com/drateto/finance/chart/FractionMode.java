package com.drateto.finance.chart;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;

/**
 * Whether the chart pages show the current item's prices in fractions (e.g. "101 8/32"), with the
 * item whose denominator they use. The chart page sets it when its item changes, so its charts
 * and data bar format prices the same way.
 */
public final class FractionMode {

    private static boolean on = false;
    private static STKItem item;

    private FractionMode() {
    }

    public static synchronized void set(boolean fraction, STKItem stockItem) {
        on = fraction;
        item = stockItem;
    }

    public static synchronized boolean isOn() {
        return on;
    }

    public static synchronized STKItem getItem() {
        return item;
    }

    /**
     * value in fractions of stockItem's denominator (or of denominator when the item has none);
     * as a plain number when neither has one.
     */
    public static String format(float value, STKItem stockItem, String denominator) {
        String d = stockItem != null && stockItem.denominator != null && stockItem.denominator.length() > 0
                ? stockItem.denominator : denominator;
        String text = new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
        return PriceFormatUtils.formatFraction(null, text, d);
    }
}
