package com.drateto.securities.utility;

import android.content.Context;

/**
 * CertUtil under the names the option order pages call: hasCertificate whether the account has a
 * certificate, getCertSerial / getChargeAccount its serial, getCertSubject / getCompanyId its
 * public id, sign the signature of a text (with the second sign procedure when asked).
 */
public final class CertUtility {

    private CertUtility() {
    }

    public static boolean hasCertificate(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account);
    }

    public static String getCertSerial(Context context, String broker, String account) {
        return CertUtil.getCertA(context, broker, account);
    }

    public static String getCertSubject(Context context, String broker, String account) {
        return CertUtil.getCertB(context, broker, account);
    }

    public static String getChargeAccount(Context context, String broker, String account) {
        return getCertSerial(context, broker, account);
    }

    public static String getCompanyId(Context context, String broker, String account) {
        return getCertSubject(context, broker, account);
    }

    public static String sign(Context context, String broker, String account, String data, boolean secondProcedure)
            throws Exception {
        return CertUtil.sign(context, broker, account, data, secondProcedure);
    }
}
