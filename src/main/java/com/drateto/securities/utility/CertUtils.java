package com.drateto.securities.utility;

import android.content.Context;

/**
 * CertUtil under the name the stop-order page (v4) calls: hasCert whether the account has its
 * order certificate at the broker.
 */
public final class CertUtils {

    private CertUtils() {
    }

    public static boolean hasCert(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account);
    }
}
