package com.drateto.securities.utility;

import android.content.Context;

/**
 * The certificate code the trade server checks with an order: the serial of the account's
 * certificate, "" when it has none.
 */
public final class SecurityUtils {

    private static String loadedKey;

    private SecurityUtils() {
    }

    public static String getCertCode(Context context, String broker, String account) {
        return CertUtil.getCertA(context, broker, account);
    }

    /** Makes sure the account's certificate is at hand before signing; false when there is none. */
    public static boolean loadCert(Context context, String broker, String account) {
        boolean valid = CertUtil.isCertValid(context, broker, account);
        loadedKey = valid ? broker + "_" + account : null;
        return valid;
    }

    /** The account whose certificate was loaded last ("broker_account"), null when none. */
    public static String getLoadedKey() {
        return loadedKey;
    }

    /** Whether the account has a valid certificate on this device. */
    public static boolean isCaValid(Context context, String broker, String account) {
        return CertUtil.isCertValid(context, broker, account);
    }
}
