package com.drateto.securities.object;

import java.math.BigDecimal;

/**
 * The price step (tick) that applies at a price of a market: the step itself and the price it was
 * worked out for. Taiwan stocks step by price band (0.01 under 10, 0.05 under 50, 0.1 under 100,
 * 0.5 under 500, 1 under 1000, 5 above); options by their own bands; futures by their product's step
 * (電子期 0.05, 金融期 0.2, 黃金期 0.1, 台幣黃金期 0.5, the others 1).
 */
public class TickInfo {

    /** The market key of ETFs, whose prices step by 0.01 under 50 and by 0.05 above. */
    public static final String ETF = "ETF";

    /** The futures products' steps, by product (a contract's code starts with its product's). */
    private static final String[][] FUTURES_TICKS = { { "EXF", "0.05" }, { "FXF", "0.2" }, { "GDF", "0.1" }, { "TGF", "0.5" } };

    /** The price the step applies at. */
    public String price;
    /** The step size, as text ("0.05"). */
    public String tick;

    /** The price limits the step stops at (null: none known). */
    public String upperLimit;
    public String lowerLimit;

    public TickInfo(String price, String tick) {
        this.price = price;
        this.tick = tick;
    }

    /** Gives the step the item's limit prices. */
    public TickInfo withLimits(String upper, String lower) {
        upperLimit = upper;
        lowerLimit = lower;
        return this;
    }

    /** Whether price is at or above the upper limit. */
    public boolean isUpperLimit(String price) {
        return compare(price, upperLimit) >= 0;
    }

    /** Whether price is at or below the lower limit. */
    public boolean isLowerLimit(String price) {
        Integer c = compareOrNull(price, lowerLimit);
        return c != null && c <= 0;
    }

    private static int compare(String price, String limit) {
        Integer c = compareOrNull(price, limit);
        return c == null ? -1 : c;
    }

    private static Integer compareOrNull(String price, String limit) {
        if (price == null || limit == null) {
            return null;
        }
        try {
            return new BigDecimal(price.trim()).compareTo(new BigDecimal(limit.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The step at price for market ("01"/"02" stocks, "03" futures, "04" options); with up false
     * the step below price (so a step down from a band edge uses the lower band).
     */
    public static TickInfo of(String market, String price, boolean up) {
        return of(market, null, price, up);
    }

    /** of for the futures product or contract code ("EXF", "EXFL6", "*EXFL6"): its product's step. */
    public static TickInfo of(String market, String code, String price, boolean up) {
        BigDecimal value;
        try {
            value = new BigDecimal(price.trim());
        } catch (RuntimeException e) {
            value = BigDecimal.ZERO;
        }
        String tick;
        if (ETF.equals(market)) {
            tick = band(value, up, new String[] { "50" }, new String[] { "0.01", "0.05" });
        } else if ("03".equals(market)) {
            tick = "1";
            for (String[] t : FUTURES_TICKS) {
                if (code != null && code.replace("*", "").startsWith(t[0])) {
                    tick = t[1];
                }
            }
        } else if ("04".equals(market)) {
            tick = band(value, up, new String[] { "10", "50", "500", "1000" },
                    new String[] { "0.1", "0.5", "1", "5", "10" });
        } else {
            tick = band(value, up, new String[] { "10", "50", "100", "500", "1000" },
                    new String[] { "0.01", "0.05", "0.1", "0.5", "1", "5" });
        }
        return new TickInfo(value.toPlainString(), tick);
    }

    private static String band(BigDecimal value, boolean up, String[] limits, String[] ticks) {
        for (int i = 0; i < limits.length; i++) {
            int cmp = value.compareTo(new BigDecimal(limits[i]));
            if (cmp < 0 || (!up && cmp == 0)) {
                return ticks[i];
            }
        }
        return ticks[ticks.length - 1];
    }

    /** isUpperLimit / isLowerLimit under the names the stock order page uses. */
    public boolean isUpperBound(String price) {
        return isUpperLimit(price);
    }

    public boolean isLowerBound(String price) {
        return isLowerLimit(price);
    }
}
