package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One drawing of a chart (bars, indicator lines, background grid) over the chart's data. A chart
 * asks each layer for the value range of the bars shown, joins them and lets every layer draw into
 * the same area and range.
 */
public abstract class Layer {

    protected ChartData data;
    protected int decimal = 2;
    protected boolean overlay = false;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setChartData(ChartData data) {
        this.data = data;
        reset();
    }

    public ChartData getChartData() {
        return data;
    }

    /** Drops what was computed from the data; it is computed again when needed. */
    public void reset() {
    }

    /** A hidden layer is not drawn (the chart page hides the main layer in some layouts). */
    protected boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDecimal(int decimal) {
        this.decimal = Math.max(0, decimal);
    }

    /** Drawn over another layer's background: the layer draws no grid of its own. */
    public void setOverlay(Boolean overlay) {
        this.overlay = overlay != null && overlay;
    }

    /** Min and max of the layer's values over bars start..end, or null when it has none. */
    public float[] getRange(int start, int end) {
        return null;
    }

    /** Whether the layer shows the whole data at once (not the chart's time scale). */
    public boolean isOverview() {
        return false;
    }

    /** Draws the bars start..end of scale into area, values min..max from bottom to top. */
    public abstract void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max);

    /** The y of value v in area for the range min..max. */
    protected static float yOf(ChartView.Area area, float v, float min, float max) {
        if (max <= min) {
            return area.top + area.height / 2f;
        }
        return area.top + area.height - (v - min) / (max - min) * area.height;
    }

    /** The x of the middle of bar index in area. */
    protected static float xOf(ChartView.Area area, TimeScale scale, int index) {
        return area.left + (index - scale.start) * scale.unitWidth + scale.unitWidth / 2f;
    }
}
