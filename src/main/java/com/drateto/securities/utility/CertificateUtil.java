package com.drateto.securities.utility;

import android.content.Context;

/**
 * CertUtil under the short names the stock order page calls: a whether the account has a
 * certificate, f the certificate's public id, g the account it was issued to, j / k the signature
 * of a text (k with the second sign procedure when asked).
 */
public final class CertificateUtil {

    private CertificateUtil() {
    }

    public static boolean isCertValid(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account);
    }

    public static String getCertSubject(Context context, String broker, String account) {
        return CertUtil.getCertB(context, broker, account);
    }

    public static String getCertAccount(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account) ? account : "";
    }

    public static String sign(Context context, String broker, String account, String data) throws Exception {
        return CertUtil.sign(context, broker, account, data, false);
    }

    public static String sign(Context context, String broker, String account, String data, boolean secondProcedure)
            throws Exception {
        return CertUtil.sign(context, broker, account, data, secondProcedure);
    }
}
