package com.drateto.securities.utility;

import android.content.Context;

/**
 * CertUtil under the names the style-3 futures / option order pages call: hasCertificate whether the
 * account has a certificate, getSerial its serial, getId its public id, sign the signature of a text
 * (with the second sign procedure when asked).
 */
public final class CertificateUtility {

    private CertificateUtility() {
    }

    public static boolean hasCertificate(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account);
    }

    public static String getSerial(Context context, String broker, String account) {
        return CertUtil.getCertA(context, broker, account);
    }

    public static String getId(Context context, String broker, String account) {
        return CertUtil.getCertB(context, broker, account);
    }

    public static String sign(Context context, String broker, String account, String data, boolean secondProcedure)
            throws Exception {
        return CertUtil.sign(context, broker, account, data, secondProcedure);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    public static String getCertId(Context context, String broker, String account) {
        return CertUtil.getCertA(context, broker, account);
    }

    public static String getCertName(Context context, String broker, String account) {
        return CertUtil.getCertB(context, broker, account);
    }

    /** The signature of data, "" when the account's certificate can't sign. */
    public static String signData(Context context, String broker, String account, String data, boolean secondProcedure) {
        try {
            return CertUtil.sign(context, broker, account, data, secondProcedure);
        } catch (Exception e) {
            android.util.Log.w("CertificateUtility", "order not signed", e);
            return "";
        }
    }

    /** Signs data with the account's certificate (first procedure). */
    public static String signRawData(Context context, String broker, String account, String data) throws Exception {
        return CertUtil.sign(context, broker, account, data, false);
    }
}
