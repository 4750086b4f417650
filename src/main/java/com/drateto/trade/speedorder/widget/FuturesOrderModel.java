package com.drateto.trade.speedorder.widget;

import android.content.Context;

/**
 * The futures / options speed order ladder: the same rows as the stock ladder (market price, then
 * limit up down to limit down in the contract's ticks, resting orders as their lots).
 */
public class FuturesOrderModel extends StockOrderWidget {

    public FuturesOrderModel(Context context) {
        super(context);
    }
}
