package com.drateto.securities.utility;

/**
 * Codes of the futures / options contracts: a contract's code is its product code followed by its
 * month code (a month letter and the year digit, e.g. MXF + L6).
 */
public final class StockUtil {

    private StockUtil() {
    }

    /** The contract code of product and month code ("MXF", "L6" gives "MXFL6"). */
    public static String buildStockCode(String productCode, String monthCode) {
        return (productCode == null ? "" : productCode.trim()) + (monthCode == null ? "" : monthCode.trim());
    }

    /**
     * The market type of a month code: "04" (options) for a put month letter (M..X), else "03"
     * (futures; calls share the futures letters and are told apart by their product).
     */
    public static String getMarketOf(String monthCode) {
        if (monthCode != null && !monthCode.trim().isEmpty()) {
            char letter = Character.toUpperCase(monthCode.trim().charAt(0));
            if (letter >= 'M' && letter <= 'X') {
                return "04";
            }
        }
        return "03";
    }
}
