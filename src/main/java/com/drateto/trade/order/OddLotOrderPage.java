package com.drateto.trade.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import core.client.trade.R;

/**
 * The odd-lot order page of the order frame (零股): the stock order page taking orders in shares
 * (its share unit picked from the start) instead of lots.
 */
public class OddLotOrderPage extends StockOrderTrade {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        checkShareUnit();
        return view;
    }

    /** A form reset (new order data handed in, an order sent) puts the board lot back: shares again. */
    @Override
    protected void resetPage() {
        super.resetPage();
        checkShareUnit();
    }

    private void checkShareUnit() {
        View share = pageView == null ? null : pageView.findViewById(R.id.RB_Share);
        if (share instanceof RadioButton) {
            ((RadioButton) share).setChecked(true);
        }
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.OddLot;
    }

    /** The order goes to the user's securities account (market key 0), whatever market is current. */
    @Override
    protected com.drateto.securities.object.UserDetailInfo getOrderAccount() {
        com.drateto.securities.object.UserInfo user = getOrderUser();
        return user == null ? null : user.getAccount(0);
    }
}
