package com.drateto.widget.chart;

import android.content.Context;

/** The cash flow, solvency and management figures by period (PeriodChartView). */
public class TrendChartView extends PeriodChartView {

    public TrendChartView(Context context) {
        super(context);
    }
}
