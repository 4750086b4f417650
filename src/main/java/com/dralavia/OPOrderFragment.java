package com.dralavia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.OrderForm;

import java.math.BigDecimal;

/**
 * The app's stock order page ("SO_Order"): a buy or sell order of the current account, sent to
 * the trade server as "|>FUN=S1001|>BID=branch|>AC=account|>SIDE=B|>CODE=..|>PRICE=..|>QTY=..|>".
 * The page shows the server's answer. A "Code" in the page's arguments fills the stock code.
 */
public class OPOrderFragment extends BaseTrade {

    static final String ORDER_FUNCTION = "S1001";

    private OrderForm orderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        orderView = new OrderForm(inflater.getContext());
        Bundle args = P0();
        if (args != null && args.getString("Code") != null) {
            orderView.setCode(args.getString("Code"));
        }
        orderView.setOnOrderListener(new OrderForm.OnOrderListener() {
            @Override
            public void onOrder(String side, String code, String price, String quantity) {
                placeOrder(side, code, price, quantity);
            }
        });
        return orderView;
    }

    /** Checks the input, then sends the order; problems and the answer show on the page. */
    void placeOrder(String side, String code, String price, String quantity) {
        String problem = checkInput(code, price, quantity);
        UserDetailInfo account = getOrderAccount();
        if (problem == null && account == null) {
            problem = "請先登入交易帳號";
        }
        if (problem != null) {
            orderView.showResult(problem);
            return;
        }
        String request = buildRequest(account, side, code, price, quantity);
        orderView.showResult("委託傳送中…");
        int id = sendOrder(request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                String message = TextUtils.isEmpty(response.message) ? "" : response.message;
                orderView.showResult(response.resultCode == 0
                        ? "委託成功 " + message : "委託失敗(" + response.resultCode + ") " + message);
            }

            @Override
            public void onTimeout() {
                orderView.showResult("委託逾時，請查詢委託狀態");
            }
        });
        if (id < 0) {
            orderView.showResult("委託無法送出");
        }
    }

    /** The problem with the input, or null when code, a positive price and whole lots are given. */
    static String checkInput(String code, String price, String quantity) {
        if (TextUtils.isEmpty(code)) {
            return "請輸入股票代號";
        }
        try {
            if (new BigDecimal(price).signum() <= 0) {
                return "價格需大於0";
            }
        } catch (NumberFormatException e) {
            return "價格格式有誤";
        }
        try {
            if (Integer.parseInt(quantity) <= 0) {
                return "張數需大於0";
            }
        } catch (NumberFormatException e) {
            return "張數格式有誤";
        }
        return null;
    }

    static String buildRequest(UserDetailInfo account, String side, String code, String price, String quantity) {
        return "|>FUN=" + ORDER_FUNCTION
                + "|>BID=" + account.getBranchId()
                + "|>AC=" + account.getAccount()
                + "|>SIDE=" + side
                + "|>CODE=" + code
                + "|>PRICE=" + price
                + "|>QTY=" + quantity
                + "|>";
    }
}
