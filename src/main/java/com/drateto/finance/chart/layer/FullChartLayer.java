package com.drateto.finance.chart.layer;

/**
 * The full-range chart's layer: the whole series as an overview with the main chart's visible
 * range marked (setRange).
 */
public class FullChartLayer extends OverviewLayer {

    /** Bars inside the marked range. */
    public int getVisibleCount() {
        if (getRangeEnd() < getRangeStart()) {
            return 0;
        }
        return getRangeEnd() - getRangeStart() + 1;
    }

    /** Bars of the whole series. */
    public int getDataCount() {
        return data == null ? 0 : data.getDataCount();
    }
}
