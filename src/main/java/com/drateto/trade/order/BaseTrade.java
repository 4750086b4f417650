package com.drateto.trade.order;

import com.drateto.function.BaseFragment;
import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;

/**
 * Base of the order pages: they place orders for the signed-in user's current account through the
 * trade server.
 */
public abstract class BaseTrade extends BaseFragment {

    /** The signed-in user the order is for, or null when nobody is signed in. */
    protected UserInfo getOrderUser() {
        return UserGroup.getInstance().getCurrentUser();
    }

    /** The account the order is for (the user's current account), or null. */
    protected UserDetailInfo getOrderAccount() {
        UserInfo user = getOrderUser();
        return user == null ? null : user.getAccount();
    }

    /** Sends an order telegram to the trade server; returns the request id, negative when not sent. */
    protected int sendOrder(String request, TelegramCallback callback) {
        return PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, callback);
    }
}
