package com.drateto.trade.speedorder.model;

/**
 * The conditions of a stock speed order, in the order the condition panel lists them: ROD (the
 * day), IOC (at once, the rest cancelled) and FOK (all at once or none).
 */
public enum StockTransactionCondition {
    ROD("ROD", "0"),
    IOC("IOC", "3"),
    FOK("FOK", "4");

    private final String name;
    private final String code;

    StockTransactionCondition(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The condition at position of the panel; positions outside the list give ROD. */
    public static StockTransactionCondition fromIndex(int index) {
        StockTransactionCondition[] values = values();
        return index >= 0 && index < values.length ? values[index] : ROD;
    }

    public static String[] names() {
        StockTransactionCondition[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name;
        }
        return names;
    }
}
