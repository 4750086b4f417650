package com.drateto.widget.chart;

import android.content.Context;

/**
 * The margin balances of a stock per day (SpNewLoan rows: e the margin purchase balance, h the
 * closing price, a the date): bars of the balance, a line of the price.
 */
public class RatioBarView extends JsonBarChartView {

    public RatioBarView(Context context) {
        super(context, "e", "h", "a");
    }
}
