package com.drateto.finance.chart;

import android.content.Context;

/** Start-up of the chart code. */
public final class ChartTools {

    private ChartTools() {
    }

    public static final class Helper {
        /** The screen density the charts scale their lines and texts by. */
        public static float density = 1f;

        private Helper() {
        }

        /** Binds the chart code to the app: its context and the screen density. */
        public static void init(Context context) {
            ChartContext.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            density = context.getResources().getDisplayMetrics().density;
        }
    }
}
