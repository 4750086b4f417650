package com.drateto.variable.utility;

import java.nio.charset.StandardCharsets;

/** Text of the servers' answers. */
public class TextUtil {

    /** An answer's bytes as text (UTF-8); null gives "". */
    public static String fromBytes(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** The text in Unicode composed form (NFC) without surrounding blanks; null gives "". */
    public static String normalize(String text) {
        return text == null ? "" : java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC).trim();
    }
}
