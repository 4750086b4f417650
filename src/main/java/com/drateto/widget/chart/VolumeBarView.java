package com.drateto.widget.chart;

import android.content.Context;

/**
 * The short / margin ratio of a stock per day (SpNewLoan rows: g the ratio %, h the closing price,
 * a the date): bars of the ratio, a line of the price.
 */
public class VolumeBarView extends JsonBarChartView {

    public VolumeBarView(Context context) {
        super(context, "g", "h", "a");
    }
}
