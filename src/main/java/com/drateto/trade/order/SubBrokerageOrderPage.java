package com.drateto.trade.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.Arrays;
import java.util.List;

import core.client.trade.R;

/**
 * The sub-brokerage order page of the order frame (複委託): the stock order page for foreign stocks
 * (markets US, HK, CN) and the user's sub-brokerage account (account type 2). The stock page's
 * lookup, checks and confirm run as they are; the order goes out as W1601 (the sub-brokerage
 * order, the function of the accounts page's sub-brokerage speed order key "W1601S").
 */
public class SubBrokerageOrderPage extends StockOrderTrade {

    /** The markets (STKItem.f) the page trades. */
    private static final List<String> MARKETS = Arrays.asList("US", "HK", "CN");

    /** The request id of the order sent last. */
    private int orderId = -1;

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.SubBrokerage;
    }

    /** The order goes to the user's sub-brokerage account (market key 2), whatever market is current. */
    @Override
    protected UserDetailInfo getOrderAccount() {
        com.drateto.securities.object.UserInfo user = getOrderUser();
        return user == null ? null : user.getAccount(2);
    }

    /**
     * The lookup button looks up the code as typed: foreign codes carry their market (AAPL.US,
     * 00005.HK), longer than the six characters the stock page looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final EditText code = (EditText) pageView.findViewById(R.id.ET_ITEMID_INPUT);
        pageView.findViewById(R.id.But_Change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryStock(code.getText().toString().trim().toUpperCase(java.util.Locale.US));
            }
        });
        return view;
    }

    /**
     * A lookup's answer takes a foreign stock into the form (a stock of another market is refused
     * with the page's message); the order's answer shows the trade server's message and order
     * number. Every other answer is the stock page's.
     */
    @Override
    public void onTelegramResponse(TelegramResponse response) {
        if (orderId >= 0 && response.serialNo == orderId) {
            orderId = -1;
            hideProgress();
            confirmButton.setEnabled(true);
            resetConfirmState();
            boolean done = response.resultCode == 0 && response.errorCode == 0;
            showAlert(done ? response.message + " " + (response.get("ORDERNO") == null ? "" : response.get("ORDERNO"))
                    : TextUtils.isEmpty(response.message) ? response.message : response.message);
            return;
        }
        if (response.resultCode == 0 && response.errorCode == 0
                && "GETSTK".equals(TelegramDataFactory.createTelegram(activity, response).funcID)) {
            ParseResult result = ParserTelegram.parseWithOrderFields(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(response.body));
            STKItem item = result.items.isEmpty() ? null : result.items.get(0);
            if (item != null && item.statusMessage == null && !MARKETS.contains(item.marketType)) {
                showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                hideProgress();
                return;
            }
            if (item != null && item.statusMessage == null) {
                // foreign markets have no price limits: the stock page's checks read them as none
                item.orderUpPrice = item.orderUpPrice == null ? "" : item.orderUpPrice;
                item.orderDownPrice = item.orderDownPrice == null ? "" : item.orderDownPrice;
                currentItem = item;
                handler.sendEmptyMessage(2);
                hideProgress();
                return;
            }
        }
        super.onTelegramResponse(response);
    }

    /** Sends the confirmed order (W1601) with the code, side, price, quantity and kind (現股 C) entered. */
    @Override
    public void onPasswordVerified() {
        UserDetailInfo account = getOrderAccount();
        if (account == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            resetConfirmState();
            return;
        }
        showProgress(ACCInfo.translate("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        String request = com.drateto.securities.object.TelegramBuilder2.buildSubBrokerageOrder(account.getBranchId(),
                account.getAccount(), currentItem.code, currentItem.marketType, tradeInfo.getBsFlag().trim(),
                priceInput.getText().toString().trim(), quantityInput.getText().toString().trim(), tradeInfo.getTradeKind());
        orderId = sendOrder(request, this);
    }
}
