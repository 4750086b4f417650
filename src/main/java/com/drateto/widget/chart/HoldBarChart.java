package com.drateto.widget.chart;

import android.content.Context;

/**
 * The institutional investors' holdings (SpNewCorp rows: m the total held, n its share of the
 * issued shares, a the date): bars of the holding, a line of the share.
 */
public class HoldBarChart extends JsonBarChartView {

    public HoldBarChart(Context context) {
        super(context, "f", "m", "a");
    }
}
