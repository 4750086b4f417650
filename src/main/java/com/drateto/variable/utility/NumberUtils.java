package com.drateto.variable.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number rounding and formatting of prices, amounts and rates. Rounding is half up on the
 * decimal value (so 2.675 rounds to 2.68, not to the binary neighbour).
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    // ---------------------------------------------------------------- rounding

    /** value rounded half up to scale decimals. */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** value rounded half up to a whole number. */
    public static long round(double value) {
        return roundToLong(value);
    }

    public static double roundTo(double value, int scale) {
        return round(value, scale);
    }

    public static double roundScale(double value, int scale) {
        return round(value, scale);
    }

    public static double roundValue(double value, int scale) {
        return round(value, scale);
    }

    /** value rounded half up to a whole number, as a double. */
    public static double roundHalfUp(double value) {
        return round(value, 0);
    }

    public static long roundToLong(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0L;
        }
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    // ---------------------------------------------------------------- arithmetic

    /** The sign of a decimal text: -1, 0 or 1 (0 when it is not a number). */
    public static int sign(String a) {
        try {
            return new BigDecimal(a.trim()).signum();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The decimal text without its sign ("-5.5" gives "5.5"); the text itself when it is not a number. */
    public static String abs(String a) {
        try {
            return new BigDecimal(a.trim()).abs().toPlainString();
        } catch (RuntimeException e) {
            return a;
        }
    }

    /** a - b on the decimal texts; "" when either is not a number. */
    public static String subtract(String a, String b) {
        try {
            return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** a / b with scale decimals (half up); 0 when b is 0. */
    public static float divideFloat(float a, float b, int scale) {
        if (b == 0f) {
            return 0f;
        }
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    /** a / b on the decimal texts with scale decimals (half up); "0" when b is 0. */
    public static String divide(String a, String b, int scale) {
        BigDecimal divisor = new BigDecimal(b.trim());
        if (divisor.signum() == 0) {
            return "0";
        }
        return new BigDecimal(a.trim()).divide(divisor, scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** a × b with scale decimals, rounded by mode. */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b, int scale, RoundingMode mode) {
        return a.multiply(b).setScale(scale, mode);
    }

    /** a × b computed on the decimal values. */
    public static double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /** a / b with 10 decimals; 0 when b is 0. */
    public static double divide(double a, double b) {
        if (b == 0d) {
            return 0d;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- formatting

    /**
     * value in the DecimalFormat pattern; a null pattern gives whole numbers with thousands
     * separators ("#,##0"), e.g. 54835.4 as "54,835".
     */
    public static String format(double value, String pattern) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        DecimalFormat format = new DecimalFormat(pattern == null ? "#,##0" : pattern,
                DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** A price as typed back into a price field: the number without trailing zeros ("123.50" is "123.5"); the text as it is when not a number. */
    public static String formatPrice(String price) {
        if (price == null || price.trim().length() == 0) {
            return "";
        }
        try {
            return new java.math.BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static String formatNumber(double value, String pattern) {
        return format(value, pattern);
    }

    /** A whole amount with thousands separators, e.g. -1200.4 as "-1,200". */
    public static String formatNumber(double value) {
        return format(value, null);
    }

    public static String formatAmount(double value) {
        return format(value, null);
    }

    /**
     * The number in text with exactly scale decimals, e.g. ("50.0713", 2) as "50.07"; text that is
     * not a number comes back as it is ("" for null).
     */
    public static String formatDecimal(String text, int scale) {
        if (text == null) {
            return "";
        }
        try {
            return new BigDecimal(text.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static String formatDecimal(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
    /** a + b on the decimal texts (the order pages' price steps); "" when not numbers. */
    public static String addDecimal(String a, String b) {
        try {
            return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** a x b on the decimal texts; "0" when either is not a number. */
    public static String multiplyDecimal(String a, String b) {
        try {
            return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /** a / b with scale decimals (half up); 0 when b is 0. */
    public static float divideScaled(float a, float b, int scale) {
        if (b == 0f) {
            return 0f;
        }
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    /** a / b on the decimal texts with scale decimals (the stock order page's). */
    public static String divideDecimal(String a, String b, int scale) {
        try {
            return divide(a, b, scale);
        } catch (RuntimeException e) {
            return "0";
        }
    }

    // ---- overseas futures speed order

    /** value scaled down by scale decimal places ("12345", "2" gives "123.45"); value when scale is not a number. */
    public static String scaleValue(String value, String scale) {
        try {
            int s = Integer.parseInt(scale.trim());
            return new BigDecimal(value.trim()).movePointLeft(s).toPlainString();
        } catch (RuntimeException e) {
            return value;
        }
    }

    /** The tick of a price with scale decimal places: one unit of the last place ("2" gives "0.01"). */
    public static String toTickString(String price, String scale) {
        int s;
        try {
            s = Integer.parseInt(scale == null ? "" : scale.trim());
        } catch (NumberFormatException e) {
            s = price == null || price.indexOf('.') < 0 ? 0 : price.length() - price.indexOf('.') - 1;
        }
        return BigDecimal.ONE.movePointLeft(Math.max(0, s)).toPlainString();
    }

    // ---------------------------------------------------------------- e-vote weights

    /** a + b on the decimal texts (an empty text counts as 0; null throws NullPointerException). */
    public static String add(String a, String b) {
        return weightValue(a).add(weightValue(b)).toPlainString();
    }

    /** a * b on the decimal texts (an empty text counts as 0; null throws NullPointerException). */
    public static String multiply(String a, String b) {
        return weightValue(a).multiply(weightValue(b)).toPlainString();
    }

    /** Whole-number a / b: {quotient, remainder} as texts; null throws NullPointerException. */
    public static String[] divide(String a, String b) {
        java.math.BigInteger divisor = weightValue(b).toBigInteger();
        if (divisor.signum() == 0) {
            return new String[] {"0", "0"};
        }
        java.math.BigInteger[] qr = weightValue(a).toBigInteger().divideAndRemainder(divisor);
        return new String[] {qr[0].toString(), qr[1].toString()};
    }

    private static BigDecimal weightValue(String text) {
        String t = text.trim().replace(",", "");
        return t.length() == 0 ? BigDecimal.ZERO : new BigDecimal(t);
    }
}
