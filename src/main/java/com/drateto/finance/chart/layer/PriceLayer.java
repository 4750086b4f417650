/*
 * Draws the bars between the time scale's start and end in one of three styles chosen at
 * construction, placing each bar with xOf and each price with yOf within the min and max passed
 * in. getRange supplies a window's price span from lows and highs. draw then adds a dashed mark
 * for the quote's last price when it falls inside that span. The layer computes no indicator
 * values and shows no value labels.
 */
package com.drateto.finance.chart.layer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.QuoteState;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.ChartDataSet;

/**
 * The main price drawing: K bars (candles), OHLC bars or a line of the closes; the last price of a
 * live quote is marked with a dashed line.
 */
public class PriceLayer extends ChartLayer {

    public static final int CANDLE = 0;
    public static final int OHLC = 1;
    public static final int LINE = 2;

    /**
     * Holds CANDLE, OHLC or LINE. Any value other than OHLC or LINE is drawn as candles.
     */
    private final int style;

    public PriceLayer(String name, int style) {
        super(name, null);
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected String[] valueLabels() {
        return new String[0];
    }

    @Override
    protected float[][] compute(ChartData data) {
        return new float[0][];
    }

    @Override
    protected int valueDecimal() {
        return decimal;
    }

    @Override
    public float[] getRange(int start, int end) {
        if (data == null) {
            return null;
        }
        float min = Float.NaN, max = Float.NaN;
        // Clamps the window to the data: a negative start begins at 0, and an end past the last
        // bar stops there. Lows feed min and highs feed max, and each ignores NaN.
        for (int i = Math.max(0, start); i <= end && i < data.getSize(); i++) {
            float hi = data.getValue(ChartDataSet.HIGH, i), lo = data.getValue(ChartDataSet.LOW, i);
            if (!Float.isNaN(lo) && (Float.isNaN(min) || lo < min)) {
                min = lo;
            }
            if (!Float.isNaN(hi) && (Float.isNaN(max) || hi > max)) {
                max = hi;
            }
        }
        return Float.isNaN(min) ? null : new float[]{min, max};
    }

    @Override
    public void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        if (data == null || data.getSize() == 0) {
            return;
        }
        // The body is 70% of a bar's slot but never under one pixel. For example, a unit width of
        // 10 gives 7, so ticks or body reach 3.5 to each side of x.
        float body = Math.max(1f, scale.unitWidth * 0.7f);
        Path line = new Path();
        boolean started = false;
        for (int i = Math.max(0, scale.start); i <= scale.end && i < data.getSize(); i++) {
            float o = data.getValue(ChartDataSet.OPEN, i), h = data.getValue(ChartDataSet.HIGH, i);
            float l = data.getValue(ChartDataSet.LOW, i), c = data.getValue(ChartDataSet.CLOSE, i);
            float x = xOf(area, scale, i);
            if (style == LINE) {
                if (started) {
                    line.lineTo(x, yOf(area, c, min, max));
                } else {
                    line.moveTo(x, yOf(area, c, min, max));
                    started = true;
                }
                continue;
            }
            paint.setColor(ChartColors.getBarColor(o, c));
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            // The wick runs from high to low in both the OHLC and candle styles.
            canvas.drawLine(x, yOf(area, h, min, max), x, yOf(area, l, min, max), paint);
            if (style == OHLC) {
                canvas.drawLine(x - body / 2, yOf(area, o, min, max), x, yOf(area, o, min, max), paint);
                canvas.drawLine(x, yOf(area, c, min, max), x + body / 2, yOf(area, c, min, max), paint);
            } else {
                float top = yOf(area, Math.max(o, c), min, max), bottom = yOf(area, Math.min(o, c), min, max);
                // Keeps the body at least one pixel tall, so a bar whose open equals its close
                // still shows.
                if (bottom - top < 1f) {
                    bottom = top + 1f;
                }
                // In overlay mode a rising bar (close above open) is drawn hollow; all other
                // bodies are filled.
                paint.setStyle(overlay && c > o ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawRect(x - body / 2, top, x + body / 2, bottom, paint);
            }
        }
        if (style == LINE) {
            paint.setColor(ChartColors.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            canvas.drawPath(line, paint);
        }
        float last = QuoteState.getLastPrice(data.getCode());
        // The dashed last-price line is skipped when the price is NaN or lies outside min..max.
        if (!Float.isNaN(last) && last >= min && last <= max) {
            paint.setColor(ChartColors.getColor(1));
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{6f, 4f}, 0f));
            float y = yOf(area, last, min, max);
            canvas.drawLine(area.left, y, area.left + area.width, y, paint);
            // The paint is reused by later strokes, so the dash effect is cleared here to keep it
            // off them.
            paint.setPathEffect(null);
        }
    }
}
