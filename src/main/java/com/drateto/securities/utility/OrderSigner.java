package com.drateto.securities.utility;

import com.drateto.securities.object.TradeInfo;

/**
 * The texts the stock order page signs (SignUtils): k the sign text of the order over the raw data,
 * j over the built order message (message[0] the record, message[1] its raw sign data), g the
 * digest sent with an unsigned order.
 */
public final class OrderSigner {

    private OrderSigner() {
    }

    public static String buildSignData(TradeInfo info, String rawData) {
        return SignUtils.buildSignData(info, rawData);
    }

    public static String buildSignData(TradeInfo info, String[] message) {
        return SignUtils.buildSignData(info, message == null || message.length == 0 ? "" : message[0]);
    }

    public static String buildSignedData(String rawData) {
        return SignUtils.buildSignedData(rawData);
    }
}
