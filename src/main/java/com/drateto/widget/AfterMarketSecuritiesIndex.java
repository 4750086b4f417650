package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The market's after-market chart: the index change as bars, the index close as a line. */
public class AfterMarketSecuritiesIndex extends AfterMarketChart {

    /** Days a tab shows: 20, 60, 120 and 240. */
    public static final int[] PERIODS = {20, 60, 120, 240};
    /** Kinds of the index chart (index, offset, proportion). */
    public static final int[] TYPES = {0, 1, 2};

    public AfterMarketSecuritiesIndex(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "leftDown";
    }

    @Override
    protected String lineField() {
        return "leftUp";
    }
}
