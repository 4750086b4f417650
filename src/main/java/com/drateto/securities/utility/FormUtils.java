package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

/**
 * Values the trade server's account forms ask the app to fill in.
 */
public class FormUtils {

    /**
     * The name of the customer signed in with accountId (the NAME the trade login answered), ""
     * when no user of the group has that id.
     */
    public static String getCustomerName(Context context, String prodId, String accountId) {
        for (UserInfo user : UserGroup.getInstance().getUsers()) {
            if (user != null && user.getAccountId() != null && user.getAccountId().equals(accountId)) {
                return user.getNameTest() == null ? "" : user.getNameTest();
            }
        }
        return "";
    }
}
