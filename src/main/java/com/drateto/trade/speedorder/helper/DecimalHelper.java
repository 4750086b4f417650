package com.drateto.trade.speedorder.helper;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding of the account query figures. */
public final class DecimalHelper {

    private DecimalHelper() {
    }

    /** value rounded half-up to scale decimals; text that is not a number is returned as it is. */
    public static String round(String value, int scale) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
