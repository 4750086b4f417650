package com.drateto.variable.object.trade;

import android.app.Activity;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.variable.utility.PropertyLoader;

/**
 * The trade side's information for the quote and news pages (TradeManager.tradeInfo). For the
 * subscription pages: the trade menu that subscribes to an open subscription, configured as
 * SUBSCRIPTION_TRADE_MENU (none when not configured, or when the subscription is not open).
 */
public class TradeInfo2 {

    /** The menu code of the trade page for a subscription in status, or null for none. */
    public String getSubscriptionMenuCode(Activity activity, String status) {
        if (!SubscriptionData.STATUS_CAN_BUY.equals(status)) {
            return null;
        }
        String code = PropertyLoader.loadConfig(activity).getProperty("SUBSCRIPTION_TRADE_MENU");
        return code == null || code.trim().isEmpty() ? null : code.trim();
    }

    /** The menu code the detail page's buy button opens; same as getSubscriptionMenuCode. */
    public String createTradeMenu(Activity activity, String status) {
        return getSubscriptionMenuCode(activity, status);
    }

    /**
     * Whether the trade side can trade item's market: the domestic markets (an item with a code and
     * a market type, not an overseas one).
     */
    public boolean supports(STKItem item) {
        return item != null && item.code != null && item.code.length() > 0
                && item.marketType != null && item.marketType.length() > 0 && !STKItem.isOverseas(item);
    }
}
