package com.drateto.variable.utility;

/** NetworkUtil.formatNow under the name the option order page uses: the time now in a pattern. */
public final class DateUtility {

    private DateUtility() {
    }

    public static String formatNow(String pattern) {
        return NetworkUtil.formatNow(pattern);
    }
}
