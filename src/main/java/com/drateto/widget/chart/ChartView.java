package com.drateto.widget.chart;

import android.content.Context;

/** The balance sheet's figures by period (PeriodChartView). */
public class ChartView extends PeriodChartView {

    public ChartView(Context context) {
        super(context);
    }
}
