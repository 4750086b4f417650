package com.drateto.finance.sqlite.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The form account names and keys are stored in by the fingerprint account table: Base64 of their
 * UTF-8 bytes. null stays null.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reverses encode; text that is not Base64 is returned as it is. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
