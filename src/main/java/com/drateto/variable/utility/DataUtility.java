package com.drateto.variable.utility;

/** The servers' answers as text, under the name some pages use. */
public class DataUtility {

    /** An answer's bytes as text (UTF-8); null gives "". */
    public static String readString(byte[] data) {
        return StockItemUtil.readString(data);
    }

    /** readString under the names the option order page uses. */
    public static String decode(byte[] data) {
        return readString(data);
    }

    public static String toText(byte[] data) {
        return readString(data);
    }

    /** The trade server's clock ahead of the phone's, in ms (PropertyLoader.getTimeMargin). */
    public static long getTimeMargin() {
        return PropertyLoader.getTimeMargin();
    }
}
