package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Proportion chart: the trust net buy as bars, the margin ratio as a line. */
public class AfterMarketSecuritiesProportion extends AfterMarketChart {

    public AfterMarketSecuritiesProportion(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "centerValue";
    }

    @Override
    protected String lineField() {
        return "proportionAltCenter";
    }
}
