package com.drateto.widget.chart;

import android.content.Context;

/** The profitability ratios by period (PeriodChartView). */
public class FinanceChartView extends PeriodChartView {

    public FinanceChartView(Context context) {
        super(context);
    }
}
