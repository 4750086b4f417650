package com.drateto.securities.utility;

import com.drateto.securities.object.TradeInfo;

/**
 * The texts the style-3 futures / option order pages sign (SignUtils): signWithRaw the sign text of
 * the order over the raw data, signFields over the built order message (message[0] the record),
 * rawSign the digest sent with an unsigned order.
 */
public final class SignUtility {

    private SignUtility() {
    }

    public static String signWithRaw(TradeInfo info, String rawData) {
        return SignUtils.buildSignData(info, rawData);
    }

    public static String signFields(TradeInfo info, String[] message) {
        return SignUtils.buildSignData(info, message == null || message.length == 0 ? "" : message[0]);
    }

    public static String rawSign(String rawData) {
        return SignUtils.buildSignedData(rawData);
    }

    /** The same texts under the names the style-3 option page uses. */
    public static String buildSignData(TradeInfo info, String rawData) {
        return signWithRaw(info, rawData);
    }

    public static String buildSignArray(TradeInfo info, String[] message) {
        return signFields(info, message);
    }

    public static String encodeRaw(String rawData) {
        return rawSign(rawData);
    }

    /** The same texts under the names the option order page (order style 2) uses. */
    public static String buildSignText(TradeInfo info, String rawData) {
        return signWithRaw(info, rawData);
    }

    public static String buildSignContent(TradeInfo info, String[] message) {
        return signFields(info, message);
    }

    public static String encodeRandom(String rawData) {
        return rawSign(rawData);
    }
}
