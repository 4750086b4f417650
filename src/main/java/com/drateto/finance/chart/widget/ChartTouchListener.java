package com.drateto.finance.chart.widget;

/**
 * A chart page told by its touch handling that the chart's refresh state was reset (e.g. a drag
 * left the newest bar, so pushed bars no longer move the view).
 */
public interface ChartTouchListener {
    void onChartRefreshReset();
}
