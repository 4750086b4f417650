package com.drateto.trade.speedorder.order.executor;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.StockTransactionCondition;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * A stock speed order: the plain order with its kind (TYPE: C cash, D margin loan, G stock loan,
 * M margin trading, S day-trade sell) and condition (COND: 0 ROD, 3 IOC, 4 FOK). A foreign
 * stock's order (market OSTOCK) is the sub-brokerage order W1601, as the sub-brokerage order page
 * sends it: the item's market, and the kind as CREDIT.
 */
public class StockOrderExecutor extends OrderExecutor {

    public StockTransactionType transactionType = StockTransactionType.Cash;
    public StockTransactionCondition transactionCondition = StockTransactionCondition.ROD;
    /** The kind the order is sent as (the same as transactionType on the stock page). */
    public StockTransactionType orderType = StockTransactionType.Cash;

    public StockOrderExecutor(UserInfo userInfo, UserDetailInfo account, STKItem item, Price price,
            SpeedOrderMarket market) {
        super(userInfo, account, item, price, market);
    }

    @Override
    public String buildRequest() {
        if (market != SpeedOrderMarket.OSTOCK || isCancel()) {
            return super.buildRequest();
        }
        StockTransactionType type = orderType != null ? orderType : transactionType;
        return com.drateto.securities.object.TelegramBuilder2.buildSubBrokerageOrder(
                account == null ? "" : account.getBranchId(), account == null ? "" : account.getAccount(),
                item.code, item.marketType, side, priceValue(), String.valueOf(quantity), type == null ? "C" : type.getCode());
    }

    @Override
    protected String extraFields() {
        StockTransactionType type = orderType != null ? orderType : transactionType;
        StockTransactionCondition condition = transactionCondition != null ? transactionCondition
                : StockTransactionCondition.ROD;
        return "|>TYPE=" + (type == null ? "C" : type.getCode()) + "|>COND=" + condition.getCode();
    }
}
