package com.drateto.securities.utility;

import android.content.Context;

/**
 * CaStore under the names the option order page calls: getSerial the CA info an order carries,
 * updateCertDate marks the certificate as used now.
 */
public final class CertInfo {

    private CertInfo() {
    }

    public static String getSerial(Context context, String broker, String account) {
        return CaStore.getCaInfo(context, broker, account);
    }

    public static boolean updateCertDate(Context context, String broker, String account) {
        return CaStore.refresh(context, broker, account);
    }
}
