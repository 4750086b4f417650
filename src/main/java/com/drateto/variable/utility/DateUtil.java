package com.drateto.variable.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current time as text. */
public final class DateUtil {

    private DateUtil() {
    }

    /** Now in pattern (e.g. "yyyyMMddHHmmss"). */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
