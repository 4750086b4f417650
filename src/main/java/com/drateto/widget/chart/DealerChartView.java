package com.drateto.widget.chart;

import android.content.Context;

/**
 * The main force's daily net buying of a stock (SpNewMDealer rows: b the net lots, d the closing
 * price, a the date): bars of the net buying, a line of the price.
 */
public class DealerChartView extends JsonBarChartView {

    public DealerChartView(Context context) {
        super(context, "b", "d", "a");
    }
}
