package com.drateto.variable.object;

import java.util.Map;

/**
 * One day of a code's legal persons (institutional investors) table, as the server formatted it:
 * value1..value4 the foreign investors', investment trusts' and dealers' net buy and their total
 * (lots), value5 the close price, value6 / value7 the foreign investors' holding (lots) and its
 * share of the issued shares (%), value8 / value9 the trusts' and value10 / value11 the dealers'.
 */
public class StockRow {

    /** Answer keys of value1..value11, in order. */
    public static final String[] KEYS = {"FOREIGN", "TRUST", "DEALER", "TOTAL", "CLOSE",
            "FOREIGN_HOLD", "FOREIGN_RATIO", "TRUST_HOLD", "TRUST_RATIO", "DEALER_HOLD", "DEALER_RATIO"};

    public String date;
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;
    public String value8;
    public String value9;
    public String value10;
    public String value11;

    /** A row of an answer line: DATE and the KEYS cells. */
    public static StockRow from(Map<String, String> line) {
        StockRow row = new StockRow();
        row.date = line.get("DATE");
        row.value1 = line.get(KEYS[0]);
        row.value2 = line.get(KEYS[1]);
        row.value3 = line.get(KEYS[2]);
        row.value4 = line.get(KEYS[3]);
        row.value5 = line.get(KEYS[4]);
        row.value6 = line.get(KEYS[5]);
        row.value7 = line.get(KEYS[6]);
        row.value8 = line.get(KEYS[7]);
        row.value9 = line.get(KEYS[8]);
        row.value10 = line.get(KEYS[9]);
        row.value11 = line.get(KEYS[10]);
        return row;
    }

    /** value1..value11 by number (1 to 11); null for another number. */
    public String value(int index) {
        switch (index) {
            case 1: return value1;
            case 2: return value2;
            case 3: return value3;
            case 4: return value4;
            case 5: return value5;
            case 6: return value6;
            case 7: return value7;
            case 8: return value8;
            case 9: return value9;
            case 10: return value10;
            case 11: return value11;
            default: return null;
        }
    }

    /** value(index) as a number ("-1,234" gives -1234, "12.5%" 12.5); NaN when missing or not numeric. */
    public double number(int index) {
        String v = value(index);
        if (v == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(v.replace(",", "").replace("%", "").replace("+", "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
