package com.drateto.securities.utility;

import android.content.Context;

/**
 * The account's CA data as the style-3 futures / option order pages read it (SecurityUtils):
 * getCaInfo the certificate code sent with an order, refresh loads the certificate before signing.
 */
public final class CaStore {

    private CaStore() {
    }

    public static String getCaInfo(Context context, String broker, String account) {
        return SecurityUtils.getCertCode(context, broker, account);
    }

    public static boolean refresh(Context context, String broker, String account) {
        return SecurityUtils.loadCert(context, broker, account);
    }
}
