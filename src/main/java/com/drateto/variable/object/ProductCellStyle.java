package com.drateto.variable.object;

/**
 * Text colours of one row of the investment calculator, one per column key: open rows use type,
 * count, dealPrice, dealAvg, cost, profit and profitRate; closed rows use type, count, buyPrice,
 * sellPrice, profit and profitRate. White until a page sets them.
 */
public class ProductCellStyle {
    public static final int DEFAULT_COLOR = 0xFFFFFFFF;

    public int typeColor = DEFAULT_COLOR;
    public int countColor = DEFAULT_COLOR;
    public int dealPriceColor = DEFAULT_COLOR;
    public int dealAvgColor = DEFAULT_COLOR;
    public int costColor = DEFAULT_COLOR;
    public int profitColor = DEFAULT_COLOR;
    public int profitRateColor = DEFAULT_COLOR;
    public int buyPriceColor = DEFAULT_COLOR;
    public int sellPriceColor = DEFAULT_COLOR;
    public int closeDateColor = DEFAULT_COLOR;
    public int netValueColor = DEFAULT_COLOR;

    /** The colour of a column key (TYPE, ORI_TYPE, COUNT, DEAL_PRICE, ...); white for others. */
    public int colorOf(String key) {
        if (key == null) {
            return DEFAULT_COLOR;
        }
        switch (key) {
            case "TYPE":
            case "ORI_TYPE":
                return typeColor;
            case "COUNT":
                return countColor;
            case "DEAL_PRICE":
                return dealPriceColor;
            case "DEAL_AVG":
                return dealAvgColor;
            case "COST":
                return costColor;
            case "PROFIT":
                return profitColor;
            case "PROFIT_RATE":
                return profitRateColor;
            case "BUY_PRICE":
                return buyPriceColor;
            case "SELL_PRICE":
                return sellPriceColor;
            case "CLOSE_DATE":
                return closeDateColor;
            case "NET_VALUE":
                return netValueColor;
            default:
                return DEFAULT_COLOR;
        }
    }
}
