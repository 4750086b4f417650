package com.drateto.trade.speedorder.model;

/**
 * The kinds of a stock speed order, in the order the type panel lists them: cash (現股), margin
 * loan (融資), stock loan (融券), margin trading (資券: buy on margin, sell short) and day-trade
 * sell (現股當沖 先賣). The code is the trade server's credit type.
 */
public enum StockTransactionType {
    Cash("\u73fe\u80a1", "C"),
    MarginLoad("\u878d\u8cc7", "D"),
    StockLoan("\u878d\u5238", "G"),
    MarginTrading("\u8cc7\u5238", "M"),
    dayTradeSell("\u73fe\u5148\u8ce3", "S");

    private final String name;
    private final String code;

    StockTransactionType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The type at position of the panel; positions outside the list give Cash. */
    public static StockTransactionType fromIndex(int index) {
        StockTransactionType[] values = values();
        return index >= 0 && index < values.length ? values[index] : Cash;
    }

    public static String[] names() {
        StockTransactionType[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name;
        }
        return names;
    }
}
