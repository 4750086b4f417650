package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Color;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Text of prices and volumes as the quote pages show them, and the colours of prices against a
 * reference price. A missing value shows as "--".
 */
public final class PriceFormatUtils {

    public static final String EMPTY = "--";
    public static final int UP_COLOR = 0xFFFF3030;
    public static final int DOWN_COLOR = 0xFF20C020;
    public static final int EVEN_COLOR = Color.WHITE;

    private PriceFormatUtils() {
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().length() == 0 || v.trim().equals(EMPTY);
    }

    /** The number in a shown value: thousand separators and a leading "+" dropped. */
    public static String toRawValue(String value) {
        if (value == null) {
            return "";
        }
        String v = value.replace(",", "").trim();
        return v.startsWith("+") ? v.substring(1) : v;
    }

    /** toRawValue for a value of an item of marketType (the same for every market). */
    public static String toRawValue(String marketType, String value) {
        return toRawValue(value);
    }

    /**
     * A price of an item of marketType: two to four places as the value has them (overseas
     * futures, "OSF", as sent); "--" when missing or not a number.
     */
    public static String format(String marketType, String value) {
        if (value == null || value.trim().length() == 0) {
            return EMPTY;
        }
        try {
            BigDecimal d = new BigDecimal(value.trim());
            if ("OSF".equals(marketType)) {
                return d.toPlainString();
            }
            return d.setScale(Math.max(2, Math.min(d.scale(), 4)), java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    /** format(null, value). */
    public static String formatPrice(String value) {
        return format(null, value);
    }

    private static final java.util.regex.Pattern TV_VALUE = java.util.regex.Pattern.compile("[+-].*|.*\\..*|0");

    /**
     * format(marketType, value) under the name most pages use. The TV price box calls it as (value,
     * priceUnit): a first argument with a sign or a decimal point, or "0", is that value, shown as
     * sent (a market type is an unsigned code: "01", "0501", "OSF").
     */
    public static String formatPrice(String marketType, String value) {
        if (marketType != null && TV_VALUE.matcher(marketType).matches()) {
            return marketType;
        }
        return format(marketType, value);
    }

    /** formatPrice(marketType, value); the TV detail quote passes its context along. */
    public static String formatPrice(Context context, String marketType, String value) {
        return format(marketType, value);
    }

    /**
     * A decimal price in fractions of denominator (e.g. 1.25 with "4" is "1 1/4"); the value as
     * it is without a denominator (or "1"), "" without a value.
     */
    public static String formatFraction(Context context, String value, String denominator) {
        if (value == null || value.length() == 0) {
            return "";
        }
        if (denominator == null || denominator.length() == 0 || denominator.equals("1")) {
            return value;
        }
        BigDecimal d;
        try {
            d = new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        String sign = d.signum() < 0 ? "-" : "";
        d = d.abs();
        BigDecimal whole = d.setScale(0, java.math.RoundingMode.DOWN);
        BigDecimal denom = new BigDecimal(denominator.trim());
        BigDecimal numerator = d.subtract(whole).multiply(denom).setScale(0, java.math.RoundingMode.HALF_UP);
        if (numerator.compareTo(denom) >= 0) {
            whole = whole.add(BigDecimal.ONE);
            numerator = numerator.subtract(denom);
        }
        return sign + whole.toPlainString() + " " + numerator.toPlainString() + "/" + denom.toPlainString();
    }

    /** formatFraction under the name the overseas futures order page uses. */
    public static String formatFractionPrice(Context context, String value, String denominator) {
        return formatFraction(context, value, denominator);
    }

    /**
     * A volume with thousand separators ("12,345"); fractional volumes keep up to two places.
     * "--" when missing or not a number.
     */
    public static String formatVolume(Context context, String marketType, String value) {
        if (isEmpty(value)) {
            return EMPTY;
        }
        try {
            BigDecimal d = new BigDecimal(toRawValue(value));
            DecimalFormat f = new DecimalFormat(d.scale() > 0 ? "#,##0.##" : "#,##0");
            return f.format(d);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The price an order from a quote page starts with. side is "buy", "sell", "oddbuy" or
     * "oddsell". A tapped price is used as it is; without one a buy takes the ask (a sell the
     * bid), and without those the last deal.
     */
    public static String getOrderPrice(STKItem item, String priceText, String side) {
        if (!isEmpty(priceText)) {
            return toRawValue(priceText);
        }
        if (item == null) {
            return "";
        }
        boolean buy = side != null && side.endsWith("buy");
        String quote = buy ? item.sell : item.buy;
        if (isEmpty(quote)) {
            quote = item.deal;
        }
        return isEmpty(quote) ? "" : toRawValue(quote);
    }

    /** getOrderPrice under the name the order pages use. */
    public static String formatTradePrice(STKItem item, String priceText, String side) {
        return getOrderPrice(item, priceText, side);
    }

    /** Red above the reference price, green below it, white level or when either is missing. */
    public static int getPriceColor(String reference, String price) {
        if (isEmpty(reference) || isEmpty(price)) {
            return EVEN_COLOR;
        }
        try {
            int cmp = new BigDecimal(toRawValue(price)).compareTo(new BigDecimal(toRawValue(reference)));
            return cmp > 0 ? UP_COLOR : cmp < 0 ? DOWN_COLOR : EVEN_COLOR;
        } catch (NumberFormatException e) {
            return EVEN_COLOR;
        }
    }

    /** The colour of a change value compared with zero ("0"). */
    public static int getUpDownColor(String zero, String change) {
        return getPriceColor(zero, change);
    }


    /**
     * What a diagram divides the volumes of a market by: TW stocks (market type "01" / "02") are
     * shown in lots of 1000 shares; scale is the power of ten the server already divided by.
     */
    public static double getVolumeUnit(String marketType, String scale) {
        int s = 0;
        try {
            s = scale == null || scale.trim().isEmpty() ? 0 : Integer.parseInt(scale.trim());
        } catch (NumberFormatException e) {
            s = 0;
        }
        double unit = Math.pow(10, -s);
        if ("01".equals(marketType) || "02".equals(marketType)) {
            unit *= 1000;
        }
        return unit <= 0 ? 1d : unit;
    }

    /** The unit a diagram writes beside its volumes: 張 (lots) for TW stocks, else 股. */
    public static String getVolumeUnitText(Context context, String marketType, String scale) {
        return "01".equals(marketType) || "02".equals(marketType) ? "張" : "股";
    }
}
