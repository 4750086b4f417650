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

    /** The trade side's text for key (TradeManager.tradeSession's messages; "" when missing). */
    public String getText(String key) {
        return TradeManager.tradeSession.getText(key);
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

    // ---------------------------------------------------------------- the start-up login

    private volatile int status;
    private volatile String broker;
    private volatile String redirectUrl;

    /**
     * The trade status the login goes on by: 3 quote-only (rules then authorization), anything
     * else the trade login first.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    /** The broker the login runs for (set by the login), else the configured one (ACCInfo). */
    public String getBrokerCode() {
        String b = broker;
        if (b != null && b.length() > 0) {
            return b;
        }
        String code = com.drateto.securities.object.ACCInfo.getInstance().getBrokerCode();
        return code == null ? "" : code;
    }

    public void setBroker(String code) {
        broker = code;
    }

    /** A page to open once signed in: the one set, else the account web page's pending link ("" none). */
    public String getRedirectUrl() {
        String url = redirectUrl;
        return url != null && url.length() > 0 ? url : com.drateto.securities.object.ACCInfo.getInstance().getPendingUrl();
    }

    public void setRedirectUrl(String url) {
        redirectUrl = url;
    }

    /** The session token of the trade login (the login helper's). */
    public String getTradeToken() {
        return com.drateto.loginflow.LoginHelper.getSessionId();
    }
}
