package com.drateto.trade.speedorder.order.executor;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * An order task in the trade server's plain order form: ORDER (ACCOUNT, CODE, SIDE, PRICE, QTY and
 * the page's extra fields) or CANCEL (ORDERNO).
 */
public class OrderExecutor extends OrderTask {

    public OrderExecutor(UserInfo userInfo, UserDetailInfo account, STKItem item, Price price,
            SpeedOrderMarket market) {
        super(userInfo, account, item, price, market);
    }

    /** The price the order is sent with: the price's value, "M" for a market price. */
    protected String priceValue() {
        if (price == null || Price.isMarketPrice(price.value)) {
            return "M";
        }
        return price.value;
    }

    // ---- overseas futures speed order (trade-futures): the exchange, product and contract picked

    public com.drateto.trade.speedorder.widget.search.SearchDialog.SearchKey searchKey;
    public com.drateto.securities.object.EListGroup.EListEntry product;
    public com.drateto.trade.speedorder.widget.search.SearchDialog.Selection searchSelection;
    /** A cancel's row prices (order price / shown price). */
    public String priceLimit;
    public String priceDisplay;
    public com.drateto.trade.speedorder.order.executor.options.OrderOptions options;

    /** Fields a kind of order adds ("|>KEY=value" each); an overseas order adds its exchange, product, month and options. */
    protected String extraFields() {
        StringBuilder b = new StringBuilder();
        if (searchKey != null) {
            b.append("|>EXCHANGE=").append(searchKey.code);
        }
        if (product != null) {
            b.append("|>PRODUCT=").append(product.productCode);
        }
        if (searchSelection != null) {
            b.append("|>MONTH=").append(searchSelection.contractMonth);
        }
        if (options != null) {
            b.append("|>CATEGORY=").append(options.orderCategory == null ? "" : options.orderCategory)
                    .append("|>CHECKED=").append(options.checkedFlag)
                    .append("|>PRICEINDEX=").append(options.priceIndex);
        }
        return b.toString();
    }

    @Override
    public String buildRequest() {
        if (isCancel()) {
            return "|>FUN=CANCEL|>ORDERNO=" + orderId + "|>";
        }
        return "|>FUN=ORDER"
                + "|>BID=" + (account == null ? "" : account.getBranchId())
                + "|>ACCOUNT=" + (account == null ? "" : account.getAccount())
                + "|>CODE=" + item.code
                + "|>SIDE=" + side
                + "|>PRICE=" + priceValue()
                + "|>QTY=" + quantity
                + extraFields()
                + "|>";
    }
}
