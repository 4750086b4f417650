package com.drateto.widget.util;

import com.drateto.variable.utility.PriceFormatUtils;

/** Colours of the company-data tables: a figure against a reference (up, down or even). */
public class ColorUtil {

    /** The colour of value against zero (e.g. "0" and a net buy): PriceFormatUtils.getUpDownColor. */
    public static int getChangeColor(String zero, String value) {
        return PriceFormatUtils.getUpDownColor(zero, value);
    }

    /** Same as getChangeColor. */
    public static int getCompareColor(String zero, String value) {
        return getChangeColor(zero, value);
    }
}
