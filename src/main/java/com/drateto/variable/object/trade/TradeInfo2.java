package com.drateto.variable.object.trade;

import android.app.Activity;

/**
 * What the trade side offers the subscription pages: the trade menu that subscribes (or shows)
 * a subscription in a status. Set in TradeManager.tradeInfo by the trade side; null without one.
 */
public interface TradeInfo2 {

    /** The menu code of the trade page for a subscription in status, or null for none. */
    String getSubscriptionMenuCode(Activity activity, String status);

    /** The menu code the detail page's buy button opens; same as getSubscriptionMenuCode. */
    default String createTradeMenu(Activity activity, String status) {
        return getSubscriptionMenuCode(activity, status);
    }
}
