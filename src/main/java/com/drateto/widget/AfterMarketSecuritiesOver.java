package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Over-bought chart: the centre count as bars, the right count as a line. */
public class AfterMarketSecuritiesOver extends AfterMarketChart {

    public AfterMarketSecuritiesOver(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String barField() {
        return "overCenter";
    }

    @Override
    protected String lineField() {
        return "overRight";
    }
}
