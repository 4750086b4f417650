package com.drateto.variable.object.nativeafter;

/**
 * One year's dividend of a stock: the year it was paid for, the cash dividend, the stock dividends
 * from surplus and from reserve, and their total (per share, as the server writes them).
 */
public class NativeDividenditem {
    public String rentYear = "";
    public String cash = "";
    public String surplus = "";
    public String reserve = "";
    public String total = "";
    /** The ex-dividend date (the ex-dividend list); the year for the yearly dividends. */
    public String date = "";

    /** A value as a number, 0 when it is empty or not a number. */
    public static float toFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
