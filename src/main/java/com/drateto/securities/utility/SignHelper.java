package com.drateto.securities.utility;

import com.drateto.securities.object.TradeInfo;

/**
 * SignUtility under the names the futures order page of order style 2 uses: the text an order is
 * signed with, from raw data or from the built sign parts, and the raw sign of unsigned accounts.
 */
public final class SignHelper {

    private SignHelper() {
    }

    public static String buildSignText(TradeInfo info, String rawData) {
        return SignUtility.signWithRaw(info, rawData);
    }

    public static String buildSignTextFromParts(TradeInfo info, String[] parts) {
        return SignUtility.signFields(info, parts);
    }

    public static String encode(String rawData) {
        return SignUtility.rawSign(rawData);
    }
}
