package com.drateto.network;

import java.nio.charset.StandardCharsets;

/** Turns a telegram's payload and the server's times into text. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A payload as UTF-8 text ("" for none). */
    public static String bytesToString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * A server time "yyyyMMddHHmmss" (or a prefix of it, at least yyyyMMddHHmm) as "yyyyMMddHHmm",
     * the fixed-width form the pages compare; anything shorter is returned as it is.
     */
    public static String formatDateTime(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        String digits = serverTime.replaceAll("[^0-9]", "");
        return digits.length() >= 12 ? digits.substring(0, 12) : digits;
    }
}
