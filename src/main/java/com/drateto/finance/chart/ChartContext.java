package com.drateto.finance.chart;

import android.content.Context;

/** The application context the chart and login code reach the app's storage through. */
public final class ChartContext {

    /** The running application (ChartTools.Helper.init sets it again from the activity). */
    public static Context appContext = com.drateto.variable.utility.ColorUtil.appContext();

    private ChartContext() {
    }
}
