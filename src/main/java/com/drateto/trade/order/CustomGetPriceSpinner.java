package com.drateto.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get price" button of the stock order form (Btn_GetPrice): a button that also keeps which
 * price it fetched last (0 the current price, 1 the best bid, 2 the best ask); setSelection(0)
 * puts it back to the current price.
 */
public class CustomGetPriceSpinner extends Button {

    private int selection;

    public CustomGetPriceSpinner(Context context) {
        super(context);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
