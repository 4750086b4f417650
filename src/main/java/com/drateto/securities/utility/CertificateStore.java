package com.drateto.securities.utility;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * The account's order certificate as the stock order page reads it (CertUtil's store): H its
 * serial, markCertUsed marks it used now (the date the certificate last signed an order).
 */
public final class CertificateStore {

    private CertificateStore() {
    }

    public static String getCertSerial(Context context, String broker, String account) {
        return CertUtil.getCertA(context, broker, account);
    }

    public static void markCertUsed(Context context, String broker, String account) {
        String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
        SecurityStorage.writeBytes(context, "CERT_" + broker + "_" + account + "_DATE", now.getBytes(StandardCharsets.UTF_8));
    }

    /** The date the certificate last signed an order ("" when never). */
    public static String getLastUsed(Context context, String broker, String account) {
        byte[] data = SecurityStorage.readBytes(context, "CERT_" + broker + "_" + account + "_DATE");
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** The subject of the account's certificate, sent with a signed order. */
    public static String getCertData(Context context, String broker, String account) {
        return CertUtil.getSubject(context, broker, account);
    }

}
