package com.drateto.securities.vote.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Formats vote weights (share counts) with thousands separators: "1234567" gives "1,234,567",
 * "-1500" gives "-1,500". A text that is not a number comes back unchanged, null as "0".
 */
public class WeightFormat {

    public static String getNewFormat(String weight) {
        if (weight == null) {
            return "0";
        }
        String text = weight.trim().replace(",", "");
        if (text.length() == 0) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(text);
            DecimalFormat format = new DecimalFormat("#,##0.####");
            return format.format(value);
        } catch (NumberFormatException e) {
            return weight;
        }
    }
}
