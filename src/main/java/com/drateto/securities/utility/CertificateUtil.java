package com.drateto.securities.utility;

import android.content.Context;

/**
 * CertUtil as the stock order page calls it: whether the account has a certificate, the
 * certificate's public id, the account it was issued to, the signature of a text (with the second
 * sign procedure when asked).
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
