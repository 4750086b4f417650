package com.drateto.securities.object;

import android.content.Context;

/**
 * The account facts some trade servers want with an order (TPParameters.needsAccountExtra): the
 * futures account's broker, branch, account number and sub-account, and the device's id, joined by
 * "|".
 */
public final class AccountExtra {

    private AccountExtra() {
    }

    public static String build(Context context, UserInfo user) {
        UserDetailInfo account = user == null ? null : user.getFcUDI();
        StringBuilder b = new StringBuilder();
        b.append(account == null ? "" : account.getBrokerCode()).append('|')
                .append(account == null ? "" : account.getBranchId()).append('|')
                .append(account == null ? (user == null ? "" : user.getAccountId()) : account.getAccountNo()).append('|')
                .append(account == null ? "" : account.getSubAccount()).append('|')
                .append(com.drateto.variable.object.DeviceInfo.imei);
        return b.toString();
    }
}
