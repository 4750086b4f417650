package com.drateto.variable.object.trade;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

/**
 * Whether someone is signed in to the trade service on this device (TradeManager.loginState): the
 * current user of the UserGroup, signed in by the trade login.
 */
public class TradeLoginState {

    public boolean isLoggedIn() {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        return user != null && user.isLogin();
    }

    /** The id of the signed-in user, "" when nobody is signed in. */
    public String getUserId() {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        return user != null && user.isLogin() ? user.getAccountId() : "";
    }
}
