package com.drateto.securities.utility;

import android.util.Base64;

import com.drateto.securities.object.TradeInfo;

import java.nio.charset.StandardCharsets;

/**
 * The texts a stock order is signed over: the order's raw data (or the built sign text) followed by
 * the certificate id the order is signed with, and the raw data as it is sent (Base64).
 */
public final class OrderSignHelper {

    private OrderSignHelper() {
    }

    /** The raw data of the order fields, followed by the certificate id when the order has one. */
    public static String buildSignSource(TradeInfo info, String rawData) {
        String text = rawData == null ? "" : rawData;
        String certId = info == null ? null : info.getCertId();
        return certId == null || certId.isEmpty() ? text : text + "|" + certId;
    }

    /** The text to sign of a built order (data[0]), followed by the certificate id. */
    public static String buildFieldSignSource(TradeInfo info, String[] data) {
        return buildSignSource(info, data == null || data.length == 0 ? "" : data[0]);
    }

    /** The raw data as the order carries it. */
    public static String wrapRawData(String rawData) {
        byte[] bytes = (rawData == null ? "" : rawData).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
