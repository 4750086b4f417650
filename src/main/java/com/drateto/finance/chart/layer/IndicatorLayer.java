/*
 * Computes and draws one indicator picked by kind. defaultIndicator gives its parameters.
 * valueLabels and compute read the current parameters through params(), and compute builds the
 * lines with Indicators. ChartLayer caches those lines until reset. getRange fixes the vertical
 * scale that draw is given, and draw paints volume and MACD as bars plus lines and the other kinds
 * as lines.
 */
package com.drateto.finance.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.ChartDataSet;

/**
 * The indicators computed on the phone from the bars: moving averages and Bollinger bands over the
 * price, and volume, KD, RSI, MACD, Williams %R and bias below it.
 */
public class IndicatorLayer extends ChartLayer {

    public static final int MA = 10;
    public static final int BBAND = 11;
    public static final int VOLUME = 20;
    public static final int KD = 21;
    public static final int RSI = 22;
    public static final int MACD = 23;
    public static final int WR = 24;
    public static final int BIAS = 25;

    private final int kind;

    public IndicatorLayer(String name, int kind) {
        super(name, defaultIndicator(kind));
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /**
     * An unknown kind gets no parameters. params() is then empty, and the default branches below
     * never index it.
     */
    static IndicatorData defaultIndicator(int kind) {
        switch (kind) {
            case MA:
                // The key must match for ChartLayer.setIndicatorData to accept new parameters.
                return new IndicatorData("MA", new String[]{"MA1", "MA2", "MA3"}, new int[]{5, 10, 20});
            case BBAND:
                return new IndicatorData("BBAND", new String[]{"N", "K"}, new int[]{20, 2});
            case VOLUME:
                return new IndicatorData("VOL", new String[]{"MA1", "MA2"}, new int[]{5, 20});
            case KD:
                return new IndicatorData("KD", new String[]{"N", "K", "D"}, new int[]{9, 3, 3});
            case RSI:
                return new IndicatorData("RSI", new String[]{"N1", "N2"}, new int[]{6, 12});
            case MACD:
                return new IndicatorData("MACD", new String[]{"FAST", "SLOW", "SIGNAL"}, new int[]{12, 26, 9});
            case WR:
                return new IndicatorData("WR", new String[]{"N"}, new int[]{14});
            case BIAS:
                return new IndicatorData("BIAS", new String[]{"N1", "N2"}, new int[]{6, 12});
            default:
                return null;
        }
    }

    @Override
    protected String[] valueLabels() {
        int[] p = params();
        switch (kind) {
            case MA:
                // Labels follow the current parameters, so changing the first period from 5 to 7
                // renames MA5 to MA7.
                return new String[]{"MA" + p[0], "MA" + p[1], "MA" + p[2]};
            case BBAND:
                return new String[]{"MID", "UP", "DN"};
            case VOLUME:
                return new String[]{"VOL", "MA" + p[0], "MA" + p[1]};
            case KD:
                // Both the K and D labels carry the period N, not their smoothing counts.
                return new String[]{"K" + p[0], "D" + p[0]};
            case RSI:
                return new String[]{"RSI" + p[0], "RSI" + p[1]};
            case MACD:
                return new String[]{"DIF", "MACD", "OSC"};
            case WR:
                return new String[]{"%R" + p[0]};
            case BIAS:
                return new String[]{"BIAS" + p[0], "BIAS" + p[1]};
            default:
                return new String[0];
        }
    }

    @Override
    protected float[][] compute(ChartData data) {
        int[] p = params();
        // The close series is built first for every kind, including those that read the data
        // directly.
        float[] close = Indicators.series(data, ChartDataSet.CLOSE);
        switch (kind) {
            case MA:
                return new float[][]{Indicators.sma(close, p[0]), Indicators.sma(close, p[1]), Indicators.sma(close, p[2])};
            case BBAND:
                return Indicators.bollinger(close, p[0], p[1]);
            case VOLUME: {
                float[] vol = Indicators.series(data, ChartDataSet.VOLUME);
                return new float[][]{vol, Indicators.sma(vol, p[0]), Indicators.sma(vol, p[1])};
            }
            case KD:
                return Indicators.kd(data, p[0], p[1], p[2]);
            case RSI:
                return new float[][]{Indicators.rsi(close, p[0]), Indicators.rsi(close, p[1])};
            case MACD:
                return Indicators.macd(close, p[0], p[1], p[2]);
            case WR:
                return new float[][]{Indicators.williams(data, p[0])};
            case BIAS:
                return new float[][]{Indicators.bias(close, p[0]), Indicators.bias(close, p[1])};
            default:
                return new float[0][];
        }
    }

    @Override
    protected int valueDecimal() {
        // Values over the price are shown with the data's decimals. Volume is shown as whole
        // numbers, and the others with 2 decimals.
        if (kind == MA || kind == BBAND) {
            return decimal;
        }
        return kind == VOLUME ? 0 : 2;
    }

    @Override
    public float[] getRange(int start, int end) {
        float[] r = super.getRange(start, end);
        // Volume and MACD bars are drawn from zero, so the range must include zero: volumes of 300
        // to 900 give a range of 0 to 900.
        if (r != null && (kind == VOLUME || kind == MACD)) {
            r[0] = Math.min(0f, r[0]);
        }
        // These oscillators use a fixed scale whatever the data, so the computed range is ignored.
        if (kind == KD || kind == RSI) {
            return new float[]{0f, 100f};
        }
        if (kind == WR) {
            return new float[]{-100f, 0f};
        }
        return r;
    }

    @Override
    public void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        float[][] l = lines();
        if (l == null) {
            return;
        }
        if (kind == VOLUME || kind == MACD) {
            // bars: volume coloured by the bar's rise or fall, MACD's OSC around zero
            float[] bars = kind == VOLUME ? l[0] : l[2];
            float zero = yOf(area, 0f, min, max);
            // Each bar is 70% of a bar slot and at least 1 pixel wide: an 8 pixel slot gives 5.6
            // pixels.
            float w = Math.max(1f, scale.unitWidth * 0.7f);
            paint.setStyle(Paint.Style.FILL);
            for (int i = Math.max(0, scale.start); i <= scale.end && i < bars.length; i++) {
                if (Float.isNaN(bars[i])) {
                    continue;
                }
                if (kind == VOLUME) {
                    // The volume bar takes its colour from the open and close of the same price
                    // bar.
                    paint.setColor(ChartColors.getBarColor(data.getValue(ChartDataSet.OPEN, i), data.getValue(ChartDataSet.CLOSE, i)));
                } else {
                    paint.setColor(bars[i] >= 0 ? ChartColors.UP : ChartColors.DOWN);
                }
                float x = xOf(area, scale, i), y = yOf(area, bars[i], min, max);
                // The rectangle spans from the value to the zero line for either sign. The extra
                // half pixel keeps a zero value visible.
                canvas.drawRect(x - w / 2, Math.min(y, zero), x + w / 2, Math.max(y, zero) + 0.5f, paint);
            }
            float[][] rest = kind == VOLUME ? new float[][]{l[1], l[2]} : new float[][]{l[0], l[1]};
            // drawLines reads the lines field, so the field is swapped for the remaining lines and
            // restored afterwards to keep the cache intact. For volume, an empty first array keeps
            // the averages at colour indexes 1 and 2, the same as their labels. MACD's DIF and
            // signal take indexes 0 and 1.
            float[][] keep = lines;
            lines = new float[][]{new float[0], rest[0], rest[1]};
            if (kind == MACD) {
                lines = new float[][]{rest[0], rest[1]};
            }
            drawLines(canvas, area, scale, min, max);
            lines = keep;
            return;
        }
        // All other kinds draw every computed line, up to six.
        drawLines(canvas, area, scale, min, max);
    }
}
