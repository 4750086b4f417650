package com.drateto.trade.speedorder.order.executor;

import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * A futures / options speed order: the futures order telegram F2001 (account, contract, month,
 * side, price or market price, lots, condition ROD / IOC / FOK and the open / close kind), or the
 * cancel of a resting order.
 */
public class FOOrderExecutor extends OrderExecutor {

    /** An open / close kind the trade server offers: its code, its label and its place in the list. */
    public static class TradeType {
        public final String code;
        public final String label;
        public final int index;

        public TradeType(String code, String label, int index) {
            this.code = code == null ? "" : code;
            this.label = label == null ? "" : label;
            this.index = index;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** The order's condition: rest for the day, immediate-or-cancel, fill-or-kill. */
    public enum Condition {
        ROD("R"), IOC("I"), FOK("F");

        public final String code;

        Condition(String code) {
            this.code = code;
        }
    }

    public FOOrderExecutor(UserInfo userInfo, UserDetailInfo account, STKItem item, Price price,
            SpeedOrderMarket market) {
        super(userInfo, account, item, price, market);
    }

    @Override
    public String buildRequest() {
        return buildRequest(this);
    }

    /** The futures order (or cancel) of task. */
    public static String buildRequest(OrderTask task) {
        if (task.isCancel()) {
            return "|>FUN=CANCEL|>ORDERNO=" + task.orderId + "|>";
        }
        OrderParams params = task.params;
        String code = task.item == null || task.item.code == null ? "" : task.item.code;
        if (code.startsWith("*")) {
            code = code.substring(1);
        }
        String price = task.price == null || Price.isMarketPrice(task.price.value) ? "M" : task.price.value;
        StringBuilder b = new StringBuilder("|>FUN=F2001");
        b.append("|>BID=").append(task.account == null ? "" : task.account.getBranchId());
        b.append("|>ACCOUNT=").append(task.account == null ? "" : task.account.getAccount());
        b.append("|>CODE=").append(code);
        if (params != null) {
            b.append("|>PRODUCT=").append(params.productCode);
            b.append("|>MONTH=").append(params.contractMonth);
            b.append("|>PRICETYPE=").append(params.priceMode);
        }
        b.append("|>SIDE=").append(task.side);
        b.append("|>PRICE=").append(price);
        b.append("|>QTY=").append(task.quantity);
        b.append("|>COND=").append((task.condition == null ? Condition.ROD : task.condition).code);
        b.append("|>OTRADE=").append(task.tradeType == null ? "" : task.tradeType.code);
        return b.append("|>").toString();
    }
}
