package com.drateto.variable.utility;

/** The servers' answers as text, under the name some pages use. */
public class DataUtility {

    /** An answer's bytes as text (UTF-8); null gives "". */
    public static String readString(byte[] data) {
        return StockItemUtil.readString(data);
    }
}
