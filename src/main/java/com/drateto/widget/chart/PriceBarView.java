package com.drateto.widget.chart;

import android.content.Context;

/**
 * The margin trading of a stock per day (SpNewLoan rows: b the change of the margin purchases, h the
 * closing price, a the date): bars of the change, a line of the price.
 */
public class PriceBarView extends JsonBarChartView {

    public PriceBarView(Context context) {
        super(context, "b", "h", "a");
    }
}
