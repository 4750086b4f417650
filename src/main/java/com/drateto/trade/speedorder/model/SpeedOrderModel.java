package com.drateto.trade.speedorder.model;

import android.content.Context;

/**
 * The ladder of the stock and overseas speed order pages: buy column, price, sell column; the
 * deal price's row is marked.
 */
public abstract class SpeedOrderModel extends OrderModel {

    public SpeedOrderModel(Context context) {
        super(context);
    }

    /** The row of the item's deal price, or -1. */
    public int getDealRow() {
        if (item == null || item.deal == null) {
            return -1;
        }
        for (int i = 0; i < prices.size(); i++) {
            String value = prices.get(i).value;
            if (value != null && !Price.isMarketPrice(value)) {
                try {
                    if (new java.math.BigDecimal(value).compareTo(new java.math.BigDecimal(item.deal.trim())) == 0) {
                        return i;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        return -1;
    }
}
