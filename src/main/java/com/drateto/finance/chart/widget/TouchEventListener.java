package com.drateto.finance.chart.widget;

/**
 * A page that wants to know which bar of its chart the user touched.
 */
public interface TouchEventListener {
    void onIndexSelected(int index);
}
