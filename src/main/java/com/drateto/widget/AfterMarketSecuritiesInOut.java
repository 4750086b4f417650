package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Margin in/out chart: the net change as bars, the balance as a line. */
public class AfterMarketSecuritiesInOut extends AfterMarketChart {

    public AfterMarketSecuritiesInOut(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "inOutThird";
    }

    @Override
    protected String lineField() {
        return "inOutFourth";
    }
}
