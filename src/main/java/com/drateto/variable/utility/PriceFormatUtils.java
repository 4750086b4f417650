package com.drateto.variable.utility;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price texts of items quoted in fractions (overseas futures): the whole part and the fraction
 * as numerator/denominator.
 */
public final class PriceFormatUtils {

    private PriceFormatUtils() {
    }

    /**
     * value in fractions of denominator: "101.25" with "32" gives "101 8/32". A denominator of
     * null, "" or "1" leaves the value as it is; a negative value keeps its sign in front.
     */
    public static String formatFraction(Context context, String value, String denominator) {
        if (value == null || value.length() == 0) {
            return "";
        }
        if (denominator == null || denominator.length() == 0 || denominator.equals("1")) {
            return value;
        }
        BigDecimal v = new BigDecimal(value.trim());
        String sign = v.signum() < 0 ? "-" : "";
        v = v.abs();
        BigDecimal whole = v.setScale(0, RoundingMode.DOWN);
        BigDecimal den = new BigDecimal(denominator.trim());
        BigDecimal numerator = v.subtract(whole).multiply(den).setScale(0, RoundingMode.HALF_UP);
        if (numerator.compareTo(den) >= 0) {
            whole = whole.add(BigDecimal.ONE);
            numerator = numerator.subtract(den);
        }
        return sign + whole.toPlainString() + " " + numerator.toPlainString() + "/" + den.toPlainString();
    }
}
