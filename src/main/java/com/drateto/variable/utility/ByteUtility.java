package com.drateto.variable.utility;

/** Telegram bytes as text, under the name the second finance list page uses. */
public final class ByteUtility {

    private ByteUtility() {
    }

    /** The text of a telegram's content (PropertyLoader.toText). */
    public static String readString(byte[] data) {
        return PropertyLoader.toText(data);
    }
}
