package com.drateto.trade.speedorder.model;

import android.content.Context;
import android.widget.FrameLayout;

import com.drateto.trade.speedorder.AbstractSpeedOrderFragment;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The price ladder of a speed order page: it shows the item's prices with the resting orders and
 * hands a tap to the page (AbstractSpeedOrderFragment.submitOrder) with an action hint: 1 buy,
 * 2 cancel the buys at the price, 3 sell, 4 cancel the sells at the price.
 */
public abstract class OrderModel extends FrameLayout {

    protected AbstractSpeedOrderFragment orderListener;
    protected STKItem item;
    protected final List<Price> prices = new ArrayList<>();

    public OrderModel(Context context) {
        super(context);
    }

    public void setOrderListener(AbstractSpeedOrderFragment listener) {
        this.orderListener = listener;
    }

    /** Shows item's ladder; call on the main thread. */
    public void setData(STKItem item, List<Price> prices) {
        this.item = item;
        this.prices.clear();
        if (prices != null) {
            this.prices.addAll(prices);
        }
        onDataChanged();
    }

    public List<Price> getPrices() {
        return new ArrayList<>(prices);
    }

    /** Redraws the ladder from item and prices. */
    protected abstract void onDataChanged();

    /** Hands a tap on price to the page. */
    protected boolean order(Price price, int actionHint) {
        return orderListener != null && orderListener.submitOrder(item, price, actionHint);
    }
}
