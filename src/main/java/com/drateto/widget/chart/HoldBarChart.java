package com.drateto.widget.chart;

import android.content.Context;

/**
 * The institutional investors' holdings (SpNewCorp rows: f the foreign holding, m the closing
 * price, a the date): bars of the holding, a line of the price.
 */
public class HoldBarChart extends JsonBarChartView {

    public HoldBarChart(Context context) {
        super(context, "f", "m", "a");
    }
}
