package com.drateto.securities.utility;

import android.content.Context;

/**
 * CaStore under the names the futures order page of order style 2 uses: getCertId the certificate
 * code sent with an order, markUsed loads the account's certificate before signing.
 */
public final class CertHelper {

    private CertHelper() {
    }

    public static String getCertId(Context context, String broker, String account) {
        return CaStore.getCaInfo(context, broker, account);
    }

    public static boolean markUsed(Context context, String broker, String account) {
        return CaStore.refresh(context, broker, account);
    }
}
