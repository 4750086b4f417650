package com.drateto.widget.chart;

import android.content.Context;

/** The income statement's figures by period (PeriodChartView: setChartData with the mode). */
public class TrendChartView2 extends PeriodChartView {

    public TrendChartView2(Context context) {
        super(context);
    }
}
