package com.drateto.trade.speedorder.order.executor;

import android.text.TextUtils;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * One order of a speed order page, sent to the trade server: a new order of side ("B" / "S") for
 * quantity lots of item at price for the account, or, when orderId is set, the cancel of that
 * resting order. execute sends the telegram (buildRequest) on the trade channel.
 */
public class OrderTask {

    public final UserInfo userInfo;
    public final UserDetailInfo account;
    public final STKItem item;
    public final Price price;
    public final SpeedOrderMarket market;
    public String side = "B";
    /** The resting order to cancel, or null for a new order. */
    public String orderId;
    public String orderSerial;
    public int quantity = 1;

    public OrderTask(UserInfo userInfo, UserDetailInfo account, STKItem item, Price price,
            SpeedOrderMarket market) {
        this.userInfo = userInfo;
        this.account = account;
        this.item = item;
        this.price = price;
        this.market = market;
    }

    /** Whether the task cancels a resting order. */
    public boolean isCancel() {
        return !TextUtils.isEmpty(orderId);
    }

    // ---- futures / options speed order (trade-futures): a task built as it stands is a futures order

    /** The futures order's parameters (product, contract month, side, price mode). */
    public com.drateto.securities.object.OrderParams params;
    /** The prices of a cancel of resting orders (the row's order prices / the market row's). */
    public String primaryPrice;
    public String secondaryPrice;
    /** The futures order's condition and open / close kind. */
    public FOOrderExecutor.Condition condition;
    public FOOrderExecutor.TradeType tradeType;

    /** The telegram of the task; a task built as it stands is a futures / options order (FOOrderExecutor). */
    public String buildRequest() {
        return FOOrderExecutor.buildRequest(this);
    }

    /** Sends the task; callback gets the trade server's answer. Returns the request id. */
    public int execute(TelegramCallback callback) {
        return PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, buildRequest(), callback);
    }
}
