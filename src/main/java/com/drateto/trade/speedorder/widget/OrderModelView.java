package com.drateto.trade.speedorder.widget;

import android.content.Context;

/**
 * The overseas futures speed order ladder: the stock ladder's rows (market price, then the
 * contract's prices in its ticks, resting orders as their lots).
 */
public class OrderModelView extends StockOrderWidget {

    public OrderModelView(Context context) {
        super(context);
    }
}
