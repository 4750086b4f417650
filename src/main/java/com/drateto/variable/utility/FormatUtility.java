package com.drateto.variable.utility;

import java.nio.charset.StandardCharsets;

/** Text forms of answer bodies for the company-data pages. */
public final class FormatUtility {

    private FormatUtility() {
    }

    /** An answer body as text (UTF-8); "" for none. */
    public static String readString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** The colour of a change against zero (up, down or even); same as PriceFormatUtils.getUpDownColor. */
    public static int getChangeColor(String zero, String value) {
        return PriceFormatUtils.getUpDownColor(zero, value);
    }
}
