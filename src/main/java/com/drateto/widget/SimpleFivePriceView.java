package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.STKItem;

/**
 * The best five of the detail's simple top frame: the plain best-five drawing (BestFiveView)
 * without taps on its prices, set with the item it shows.
 */
public class SimpleFivePriceView extends BestFiveView {

    public SimpleFivePriceView(Context context) {
        super(context);
    }

    public SimpleFivePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleFivePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The item whose best five the view shows (null shows empty levels); invalidate() redraws. */
    public void setStkItem(STKItem item) {
        setItemData(item);
    }
}
