package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Short selling chart: the left figure as bars, the centre figure as a line. */
public class AfterMarketSecuritiesOffset extends AfterMarketChart {

    public AfterMarketSecuritiesOffset(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "offsetLeft";
    }

    @Override
    protected String lineField() {
        return "offsetCenter";
    }
}
