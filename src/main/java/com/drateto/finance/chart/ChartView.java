package com.drateto.finance.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.finance.chart.widget.TouchEventListener;

import java.util.ArrayList;

/**
 * A chart panel: its layers draw the data of the bars its time scale shows, from the left edge to
 * the value scale on the right (its width is shared by the charts of a page so they line up).
 * Charts of one page share the main chart's time scale (setTimeScale).
 */
public class ChartView extends View {

    /** The page's answers to what the chart's menus and dialogs ask. */
    public interface OnChartEventListener {
        /** A menu or dialog chose: command with its arguments (e.g. the chosen entry's id). */
        void onChartCommand(int command, int... args);

        /** The chart was laid out again; commandType 0 asks the page to restore its scroll. */
        void onChartRestore(int commandType);
    }

    /**
     * A page that handles chart events under its own names: a restore (onChartEvent, 0 restores the
     * scroll) and a menu or dialog choice (onOptionSelected, id with its arguments).
     */
    public interface ChartListener extends OnChartEventListener {
        void onChartEvent(int id);

        void onOptionSelected(int id, int... args);

        @Override
        default void onChartCommand(int command, int... args) {
            onOptionSelected(command, args);
        }

        @Override
        default void onChartRestore(int commandType) {
            onChartEvent(commandType);
        }
    }

    /** The drawing area of the layers, in pixels. */
    public static class Area {
        public int left;
        public int top;
        public int width;
        public int height;
    }

    public final Area chartArea = new Area();
    /** Width of the value scale on the right, in pixels. */
    public int axisWidth;

    private final ArrayList<Layer> layers = new ArrayList<Layer>();
    private final TimeScale timeScale = new TimeScale();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private ChartData chartData;
    private OnChartEventListener listener;
    private TimeScaleDrawable timeScaleDrawable;
    private String frequencyText = "";
    private boolean followEnd = true;
    private float min = 0f, max = 0f;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
        textPaint.setColor(ChartColors.AXIS_TEXT);
        linePaint.setColor(ChartColors.CURSOR);
        linePaint.setStrokeWidth(1f);
        axisWidth = (int) (40 * density);
        timeScale.unitWidth = Math.max(4, (int) (6 * density));
    }

    public void setOnChartEventListener(OnChartEventListener listener) {
        this.listener = listener;
    }

    public void setLayers(ArrayList<Layer> newLayers) {
        layers.clear();
        if (newLayers != null) {
            for (Layer l : newLayers) {
                if (l != null) {
                    layers.add(l);
                    l.setChartData(chartData);
                }
            }
        }
        invalidate();
    }

    public ArrayList<Layer> getLayers() {
        return new ArrayList<Layer>(layers);
    }

    /** Hands the current data to every layer again (their values are computed anew). */
    public void resetLayers() {
        for (Layer l : layers) {
            l.setChartData(chartData);
        }
    }

    public ChartData getChartData() {
        return chartData;
    }

    /** New data: every layer takes it and the chart shows its latest bars. */
    public void setChartData(ChartData data) {
        chartData = data;
        resetLayers();
        timeScale.selected = -1;
        followEnd = true;
        moveToEnd();
        invalidate();
        if (timeScaleDrawable != null) {
            timeScaleDrawable.invalidateSelf();
        }
    }

    /** The data grew or its last bar changed up to lastIndex; the scale stays where it is. */
    public void updateChartData(ChartData data, int lastIndex) {
        chartData = data;
        resetLayers();
        setStartIndex(timeScale.start);
        invalidate();
    }

    /** Whether new data keeps the chart at its latest bars (set by the chart page on its charts). */
    public boolean autoScroll = true;

    /**
     * Binds data as the chart page does: with reset (or autoScroll on) the chart shows the latest
     * bars, else it keeps its scale; null data clears the chart.
     */
    public void bindDataSet(ChartData data, boolean reset) {
        if (reset || autoScroll || chartData == null) {
            setChartData(data);
        } else {
            updateChartData(data, data == null ? -1 : data.getSize() - 1);
        }
    }

    /** Lays the layers out again after they changed (their values are computed anew). */
    public void rebuild() {
        resetLayers();
        if (followEnd) {
            moveToEnd();
        } else {
            setStartIndex(timeScale.start);
        }
        invalidate();
    }

    public TimeScale getTimeScale() {
        return timeScale;
    }

    /** Takes another chart's scale (start, end, selection and bar width). */
    public void setTimeScale(TimeScale other) {
        if (other == null || other == timeScale) {
            return;
        }
        timeScale.set(other);
        followEnd = false;
        invalidate();
    }

    public TimeScaleDrawable getTimeScaleDrawable() {
        if (timeScaleDrawable == null) {
            timeScaleDrawable = new TimeScaleDrawable(this);
        }
        return timeScaleDrawable;
    }

    public int getUnitWidth() {
        return timeScale.unitWidth;
    }

    public void setUnitWidth(int width) {
        timeScale.unitWidth = Math.max(1, width);
        if (followEnd) {
            moveToEnd();
        } else {
            setStartIndex(timeScale.start);
        }
        invalidate();
    }

    /** Bars that fit the drawing area at the current bar width. */
    public int getVisibleCount() {
        int w = chartArea.width > 0 ? chartArea.width : Math.max(0, getWidth() - axisWidth);
        if (w <= 0) {
            w = 300;
        }
        return Math.max(1, w / Math.max(1, timeScale.unitWidth));
    }

    private int size() {
        return chartData == null ? 0 : chartData.getSize();
    }

    /** Shows bars from index on (kept within the data). */
    public void setStartIndex(int index) {
        int count = getVisibleCount();
        int n = size();
        int start = Math.max(0, Math.min(index, n - count));
        timeScale.start = start;
        timeScale.end = Math.min(n - 1, start + count - 1);
        followEnd = timeScale.end >= n - 1;
        invalidate();
    }

    public void moveToEnd() {
        setStartIndex(size() - getVisibleCount());
        followEnd = true;
    }

    public void scroll(int bars) {
        setStartIndex(timeScale.start + bars);
    }

    /** Sets the bar width keeping the bar under x (focus) in place. */
    public void zoomTo(int width, float focus) {
        int anchor = getIndexAt(focus, 0f);
        timeScale.unitWidth = Math.max(1, width);
        if (anchor == -1) {
            setStartIndex(timeScale.start);
            return;
        }
        int offset = (int) ((focus - chartArea.left) / timeScale.unitWidth);
        setStartIndex(anchor - offset);
    }

    public void setSelect(int index) {
        timeScale.selected = index < 0 ? -1 : Math.min(index, size() - 1);
        invalidate();
    }

    public int getSelect() {
        return timeScale.selected;
    }

    /** The bar at x (y is not used), or -1 without data. */
    public int getIndexAt(float x, float y) {
        int n = size();
        if (n == 0) {
            return -1;
        }
        for (Layer l : layers) {
            if (l instanceof com.drateto.finance.chart.layer.OverviewLayer) {
                return ((com.drateto.finance.chart.layer.OverviewLayer) l).indexAt(chartArea, x);
            }
        }
        int idx = timeScale.start + (int) ((x - chartArea.left) / Math.max(1, timeScale.unitWidth));
        return Math.max(timeScale.start, Math.min(idx, Math.min(timeScale.end, n - 1)));
    }

    private void computeRange() {
        float lo = Float.NaN, hi = Float.NaN;
        for (Layer l : layers) {
            float[] r = l.getRange(timeScale.start, timeScale.end);
            if (r == null) {
                continue;
            }
            lo = Float.isNaN(lo) ? r[0] : Math.min(lo, r[0]);
            hi = Float.isNaN(hi) ? r[1] : Math.max(hi, r[1]);
        }
        if (Float.isNaN(lo)) {
            lo = 0f;
            hi = 0f;
        }
        if (hi == lo) {
            float pad = hi == 0f ? 1f : Math.abs(hi) * 0.01f;
            lo -= pad;
            hi += pad;
        }
        min = lo;
        max = hi;
    }

    private int decimal() {
        return chartData == null ? 2 : chartData.getDecimal();
    }

    private String label(float v) {
        if (Math.abs(max) >= 100000f) {
            return String.valueOf((long) v);
        }
        return ChartData.formatValue(v, Math.abs(max) >= 1000f && decimal() == 0 ? 0 : decimal());
    }

    /** The width the value scale needs for this chart's labels. */
    public int getValueScaleWidth() {
        computeRange();
        float w = Math.max(textPaint.measureText(label(max)), textPaint.measureText(label(min)));
        return (int) Math.ceil(w) + (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Sets the value scale's width; the bars then fill the drawing area it leaves (as on a new size). */
    public void setWidthValueScale(int width) {
        axisWidth = Math.max(0, width);
        layoutArea(getWidth(), getHeight());
        if (followEnd) {
            moveToEnd();
        } else {
            setStartIndex(timeScale.start);
        }
    }

    public int getWidthValueScale() {
        return axisWidth;
    }

    /** A text drawn at the top left (e.g. the frequency of the bars). */
    public void setChartFrequencyText(String text) {
        frequencyText = text == null ? "" : text;
    }

    private void layoutArea(int w, int h) {
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        chartArea.left = 0;
        chartArea.top = pad;
        chartArea.width = Math.max(0, w - axisWidth);
        chartArea.height = Math.max(0, h - 2 * pad);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutArea(w, h);
        if (followEnd) {
            moveToEnd();
        } else {
            setStartIndex(timeScale.start);
        }
        if (listener != null) {
            listener.onChartRestore(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutArea(getWidth(), getHeight());
        computeRange();
        for (Layer l : layers) {
            if (l.isVisible()) {
                l.draw(canvas, chartArea, timeScale, min, max);
            }
        }
        // value scale: max, middle and min
        float x = chartArea.left + chartArea.width + 2;
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label(max), x, chartArea.top + textPaint.getTextSize(), textPaint);
        canvas.drawText(label((max + min) / 2f), x, chartArea.top + chartArea.height / 2f + textPaint.getTextSize() / 2f, textPaint);
        canvas.drawText(label(min), x, chartArea.top + chartArea.height, textPaint);
        linePaint.setColor(ChartColors.GRID);
        canvas.drawLine(chartArea.left + chartArea.width, 0, chartArea.left + chartArea.width, getHeight(), linePaint);
        if (frequencyText.length() > 0) {
            canvas.drawText(frequencyText, chartArea.left + 4, chartArea.top + textPaint.getTextSize(), textPaint);
        }
        int sel = timeScale.selected;
        if (sel >= timeScale.start && sel <= timeScale.end && sel != -1) {
            linePaint.setColor(ChartColors.CURSOR);
            float cx = chartArea.left + (sel - timeScale.start) * timeScale.unitWidth + timeScale.unitWidth / 2f;
            canvas.drawLine(cx, chartArea.top, cx, chartArea.top + chartArea.height, linePaint);
        }
    }

    /**
     * A touch tells a page that listens for bars which bar is under the finger; the touch itself
     * goes on to the page's layout (the chart is not clickable), which toggles its cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener instanceof TouchEventListener) {
            int idx = getIndexAt(event.getX(), event.getY());
            if (idx != -1) {
                ((TouchEventListener) listener).onIndexSelected(idx);
            }
        }
        return super.onTouchEvent(event);
    }
}
