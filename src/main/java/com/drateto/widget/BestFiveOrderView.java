package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.STKItem;

/**
 * The best five of the order pages: the bids and asks of the item being ordered; a tap on a
 * price hands it to the page (BuySellClickListener) to fill the order's price.
 */
public class BestFiveOrderView extends BestFiveView {

    /** A tapped bid (onBuyClick) or ask (onSellClick): the item, the cell kind and its price text. */
    public interface BuySellClickListener extends OnBuySellClickListener {
    }

    public BestFiveOrderView(Context context) {
        super(context);
        setIsOrderPage(true);
    }

    public BestFiveOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsOrderPage(true);
    }

    public BestFiveOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIsOrderPage(true);
    }
}
