package com.drateto.securities.utility;

import android.content.Context;

/**
 * The account code an order of the stop-order page (v4) carries besides the account: the serial
 * of the account's certificate at the broker ("" when it has none), as SecurityUtils.getCertCode
 * gives it to the other order pages.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static String getSubAccount(Context context, String broker, String account) {
        return SecurityUtils.getCertCode(context, broker, account);
    }
}
