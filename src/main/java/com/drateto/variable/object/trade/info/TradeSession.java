package com.drateto.variable.object.trade.info;

/**
 * Whether a trade session is running, that is whether TradeManager.TradeSession is set.
 * <p>
 * The field is read by name, so the quote pages' base class that asks does not need the whole
 * trade side to build; without the trade side no session runs.
 */
public final class TradeSession {

    private static final String MANAGER = "com.drateto.variable.object.trade.TradeManager";

    private TradeSession() {
    }

    public static boolean isActive() {
        try {
            return Class.forName(MANAGER).getField("TradeSession").get(null) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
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
