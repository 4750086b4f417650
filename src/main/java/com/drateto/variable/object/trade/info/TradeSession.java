package com.drateto.variable.object.trade.info;

/**
 * Whether a trade session is running, that is whether TradeManager.TradeSession is active.
 */
public final class TradeSession {

    private TradeSession() {
    }

    public static boolean isActive() {
        return com.drateto.variable.object.trade.TradeManager.TradeSession.isActive();
    }

    /**
     * The id the sign-in ran for, which the agreements are accepted under: the login flow's
     * (TradeManager.tradeInfo.getBrokerCode(), the key the sign-in checks them by).
     */
    public static String getUserId() {
        return com.drateto.variable.object.trade.TradeManager.tradeInfo.getBrokerCode();
    }

    /**
     * The account (branch and number) the signed-in user trades with, "" when nobody is signed in
     * or no account is picked.
     */
    public static String getAccountId() {
        com.drateto.securities.object.UserInfo user =
                com.drateto.securities.object.UserGroup.getInstance().getCurrentUser();
        if (user == null || !user.isLogin()) {
            return "";
        }
        com.drateto.securities.object.UserDetailInfo udi = user.getUDI(user.currentType);
        return udi == null ? "" : udi.getAccountString();
    }
}
