/*
 * Draws every bar of the data set as one line of closes across the full width, with a filled band
 * over the span set by setRange, and maps a touch x back to a bar index using the same spacing.
 * getRange, draw and indexAt all work over the whole history, whatever window the chart passes, so
 * the overview never scrolls.
 */
package com.drateto.finance.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.ChartDataSet;

/**
 * The whole history at once (a line of the closes) with the part the main chart shows marked; a
 * touch on it moves the main chart there.
 */
public class OverviewLayer extends Layer {

    /**
     * With rangeEnd, this is the marked span in bar indexes. The initial end of -1 is below the
     * start, so nothing is marked until setRange is called.
     */
    private int rangeStart = 0;
    private int rangeEnd = -1;

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    @Override
    public boolean isOverview() {
        return true;
    }

    @Override
    public float[] getRange(int start, int end) {
        if (data == null || data.getSize() == 0) {
            return null;
        }
        float min = Float.NaN, max = Float.NaN;
        // Scans all bars rather than start..end and skips NaN closes. The first valid close seeds
        // both min and max, so null comes back only when every close is NaN.
        for (int i = 0; i < data.getSize(); i++) {
            float c = data.getValue(ChartDataSet.CLOSE, i);
            if (Float.isNaN(c)) {
                continue;
            }
            min = Float.isNaN(min) ? c : Math.min(min, c);
            max = Float.isNaN(max) ? c : Math.max(max, c);
        }
        return Float.isNaN(min) ? null : new float[]{min, max};
    }

    @Override
    public void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        if (data == null || data.getSize() == 0) {
            return;
        }
        int n = data.getSize();
        // Bars are spaced evenly from the left edge to the right edge. For example, width 300 with
        // 101 bars gives a step of 3, so a range of 40..60 fills from left+120 to left+180. A
        // single bar gets a step of 0.
        float step = n > 1 ? area.width / (float) (n - 1) : 0f;
        if (rangeEnd >= rangeStart) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ChartColors.OVERVIEW_RANGE);
            canvas.drawRect(area.left + rangeStart * step, area.top, area.left + rangeEnd * step, area.top + area.height, paint);
        }
        Path path = new Path();
        boolean started = false;
        for (int i = 0; i < n; i++) {
            float c = data.getValue(ChartDataSet.CLOSE, i);
            // A NaN close is skipped without breaking the path, so the line joins straight across
            // the gap.
            if (Float.isNaN(c)) {
                continue;
            }
            float x = area.left + i * step, y = yOf(area, c, min, max);
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(ChartColors.getColor(3));
        canvas.drawPath(path, paint);
    }

    /** The bar at x of area (the whole history spread over the width). */
    public int indexAt(ChartView.Area area, float x) {
        if (data == null || data.getSize() == 0) {
            return -1;
        }
        int n = data.getSize();
        // Uses the same spacing as draw, except that one bar uses step 1. For example, step 3 and
        // x 100 past the left edge rounds 33.3 to bar 33. Points outside the area clamp to the
        // first or last bar.
        float step = n > 1 ? area.width / (float) (n - 1) : 1f;
        int idx = Math.round((x - area.left) / step);
        return Math.max(0, Math.min(n - 1, idx));
    }
}
