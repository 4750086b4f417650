package com.drateto.finance.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScale;
import com.drateto.variable.object.STKItem;

/**
 * A layer with a name and value lines computed from the chart data (an indicator): the page shows
 * each line's value at the focused bar in the line's colour, with an arrow for its trend.
 */
public abstract class ChartLayer extends Layer {

    protected final String name;
    protected IndicatorData indicator;
    protected STKItem stockItem;
    /** The computed lines, one value per bar (NaN where there is none); null until computed. */
    protected float[][] lines;

    protected ChartLayer(String name, IndicatorData indicator) {
        this.name = name;
        this.indicator = indicator;
    }

    public String getName() {
        return name;
    }

    public void setStockItem(STKItem item) {
        this.stockItem = item;
    }

    /** A copy of the indicator's parameters, or null when the layer has none. */
    public IndicatorData getIndicatorData() {
        return indicator == null ? null : indicator.copy();
    }

    public void setIndicatorData(IndicatorData data) {
        if (data == null || indicator == null || !indicator.getKey().equals(data.getKey())) {
            return;
        }
        indicator = data.copy();
        reset();
    }

    protected int[] params() {
        return indicator == null ? new int[0] : indicator.getParams();
    }

    @Override
    public void reset() {
        lines = null;
    }

    /** The names of the lines with the current parameters (e.g. MA5, MA10). */
    protected abstract String[] valueLabels();

    /** The lines computed from data. */
    protected abstract float[][] compute(ChartData data);

    protected float[][] lines() {
        if (lines == null && data != null) {
            lines = compute(data);
        }
        return lines;
    }

    public int getValueCount() {
        return Math.min(6, valueLabels().length);
    }

    public int getColorIndex(int i) {
        return i;
    }

    /** Line i's value at the focused bar of scale, with its name: "MA5 582.40". */
    public String getValueText(int i, TimeScale scale) {
        String[] labels = valueLabels();
        String label = i < labels.length ? labels[i] : "";
        float[][] l = lines();
        int idx = scale == null ? -1 : scale.getFocusIndex();
        float v = Float.NaN;
        if (l != null && i < l.length && idx >= 0 && idx < l[i].length) {
            v = l[i][idx];
        }
        return label + " " + ChartData.formatValue(v, valueDecimal());
    }

    /** 1 when line i rose into the focused bar, -1 when it fell, 0 otherwise. */
    public int getTrend(int i, TimeScale scale) {
        float[][] l = lines();
        int idx = scale == null ? -1 : scale.getFocusIndex();
        if (l == null || i >= l.length || idx < 1 || idx >= l[i].length) {
            return 0;
        }
        float a = l[i][idx - 1], b = l[i][idx];
        if (Float.isNaN(a) || Float.isNaN(b) || a == b) {
            return 0;
        }
        return b > a ? 1 : -1;
    }

    /** Decimals of the values shown: the price's for price lines. */
    protected int valueDecimal() {
        return 2;
    }

    @Override
    public float[] getRange(int start, int end) {
        float[][] l = lines();
        if (l == null) {
            return null;
        }
        float min = Float.NaN, max = Float.NaN;
        for (float[] line : l) {
            for (int i = Math.max(0, start); i <= end && i < line.length; i++) {
                float v = line[i];
                if (Float.isNaN(v)) {
                    continue;
                }
                if (Float.isNaN(min) || v < min) {
                    min = v;
                }
                if (Float.isNaN(max) || v > max) {
                    max = v;
                }
            }
        }
        return Float.isNaN(min) ? null : new float[]{min, max};
    }

    @Override
    public void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        drawLines(canvas, area, scale, min, max);
    }

    protected void drawLines(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        float[][] l = lines();
        if (l == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        for (int n = 0; n < l.length && n < 6; n++) {
            paint.setColor(ChartColors.getColor(getColorIndex(n)));
            Path path = new Path();
            boolean started = false;
            for (int i = scale.start; i <= scale.end && i < l[n].length; i++) {
                if (i < 0 || Float.isNaN(l[n][i])) {
                    started = false;
                    continue;
                }
                float x = xOf(area, scale, i), y = yOf(area, l[n][i], min, max);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
