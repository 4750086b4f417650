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
}
