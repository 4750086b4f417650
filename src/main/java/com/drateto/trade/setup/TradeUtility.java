package com.drateto.trade.setup;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Helpers of the trade pages.
 */
public class TradeUtility {

    /** The app's settings store, loaded, for the trade pages. */
    public static PreferenceStore getSqliteHelper(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        return store;
    }

    private static TradeUtility instance;

    public static synchronized TradeUtility getInstance() {
        if (instance == null) {
            instance = new TradeUtility();
        }
        return instance;
    }

    /**
     * The result of a op b on two decimal prices ("+", "-", "*" or "/"), as plain text without
     * trailing zeros: calculateDiff("-", "101.5", "100") gives "1.5". An empty or unreadable value
     * counts as 0; a division by zero gives "0".
     */
    public String calculateDiff(String op, String a, String b) {
        java.math.BigDecimal x = toDecimal(a);
        java.math.BigDecimal y = toDecimal(b);
        java.math.BigDecimal r;
        switch (op) {
            case "+":
                r = x.add(y);
                break;
            case "*":
                r = x.multiply(y);
                break;
            case "/":
                if (y.signum() == 0) {
                    return "0";
                }
                r = x.divide(y, 8, java.math.RoundingMode.HALF_UP);
                break;
            default:
                r = x.subtract(y);
                break;
        }
        r = r.stripTrailingZeros();
        return r.signum() == 0 ? "0" : r.toPlainString();
    }

    private static java.math.BigDecimal toDecimal(String value) {
        if (value == null) {
            return java.math.BigDecimal.ZERO;
        }
        String v = value.trim().replace(",", "");
        if (v.startsWith("+")) {
            v = v.substring(1);
        }
        try {
            return v.isEmpty() ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(v);
        } catch (NumberFormatException e) {
            return java.math.BigDecimal.ZERO;
        }
    }
}
