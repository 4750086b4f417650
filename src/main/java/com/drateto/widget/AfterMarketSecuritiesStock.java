package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A stock's after-market chart: the institutional net buy as bars, the share of turnover as a line. */
public class AfterMarketSecuritiesStock extends AfterMarketChart {

    /** Days a tab shows: 20, 60, 120 and 240. */
    public static final int[] PERIODS = {20, 60, 120, 240};
    /** Kinds of the four stock charts (in/out, over, offset, proportion). */
    public static final int[] TYPES = {0, 1, 2, 3};
    /** Kinds of the charts the index page draws with the stock charts' styles. */
    public static final int[] CHART_TYPES = {0, 1, 2, 3};
    /** Days the proportion chart's tabs show. */
    public static final int[] CHART_PERIODS = {20, 60, 120, 240};

    public AfterMarketSecuritiesStock(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesStock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "leftValue";
    }

    @Override
    protected String lineField() {
        return "rightPercent";
    }
}
