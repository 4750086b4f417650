package com.drateto.securities.utility;

import com.drateto.securities.object.TradeInfo;

/**
 * The texts an order is signed over: the raw order data the sign format names, and the digest
 * sent with unsigned orders.
 */
public final class SignUtils {

    private SignUtils() {
    }

    /** The text to sign: the account, the item, the side, price and volume, then the raw data. */
    public static String buildSignData(TradeInfo info, String rawData) {
        StringBuilder b = new StringBuilder();
        b.append(nz(info.getAccountName())).append('|')
                .append(nz(info.getItemCode())).append('|')
                .append(nz(info.getBsFlag())).append('|')
                .append(nz(info.getPriceText())).append('|')
                .append(nz(info.getVolume())).append('|')
                .append(rawData == null ? "" : rawData);
        return b.toString();
    }

    /** The digest sent with an order that is not signed with a certificate. */
    public static String buildSignedData(String rawData) {
        return CertUtil.digest(rawData == null ? "" : rawData);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
