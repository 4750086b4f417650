package com.drateto.trade.order;

/**
 * The sub-brokerage order page of the order frame (複委託): the stock order page for the user's
 * sub-brokerage account (account type 2), reporting itself as a sub-brokerage page to the host.
 */
public class SubBrokerageOrderPage extends StockOrderTrade {

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.SubBrokerage;
    }

    /** The order goes to the user's sub-brokerage account (market key 2), whatever market is current. */
    @Override
    protected com.drateto.securities.object.UserDetailInfo getOrderAccount() {
        com.drateto.securities.object.UserInfo user = getOrderUser();
        return user == null ? null : user.getAccount(2);
    }
}
