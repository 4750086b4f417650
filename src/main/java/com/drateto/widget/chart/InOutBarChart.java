package com.drateto.widget.chart;

import android.content.Context;

/**
 * The institutional investors' daily net buying (SpNewCorp rows: e the total of foreign, trust
 * and dealers, a the date) as bars.
 */
public class InOutBarChart extends JsonBarChartView {

    public InOutBarChart(Context context) {
        super(context, "e", null, "a");
    }
}
