package com.drateto.finance.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.FuturesNumberView;

/**
 * A chart page's price in fractions (data bar and data box values of fraction-quoted futures):
 * the whole part and the fraction, as FuturesNumberView shows them.
 */
public class FuturesNumberChartView extends FuturesNumberView {

    public FuturesNumberChartView(Context context) {
        super(context);
    }

    public FuturesNumberChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
