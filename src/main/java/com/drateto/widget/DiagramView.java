package com.drateto.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.TimeItem;

import java.util.Locale;

/**
 * Draws one pair of figures of a DiagramData (data type 0, 1 or 2) as two lines over the
 * session's time axis: the first figure in red, the second in green (and a third in yellow when
 * the data holds three lines), with the scale on the left
 * and the session's start, middle and end times below. With data mode on the axis spans the
 * whole session, otherwise only the points held. A long press asks the page to turn the screen.
 */
public class DiagramView extends View {

    public static final int FIRST_COLOR = 0xFFE53935;
    public static final int SECOND_COLOR = 0xFF43A047;
    public static final int THIRD_COLOR = 0xFFFDD835;

    private final OrientationCallback orientationCallback;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DiagramData data;
    private int dataType;
    private boolean dataMode;
    private boolean landscape;

    // computed by refresh()
    private double min, max;
    private int startMinute, endMinute;

    public DiagramView(Context context, OrientationCallback callback) {
        super(context);
        this.orientationCallback = callback;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        gridPaint.setColor(0xFF3A3F44);
        gridPaint.setStrokeWidth(1f);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
        setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                landscape = !landscape;
                if (orientationCallback != null) {
                    orientationCallback.setRequestedOrientation(landscape
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return true;
            }
        });
    }

    public void setData(DiagramData data) {
        this.data = data;
    }

    public DiagramData getData() {
        return data;
    }

    /** 0: the first and second figures, 1: third and fourth, 2: fifth and sixth. */
    public void setDataType(int type) {
        this.dataType = Math.max(0, Math.min(2, type));
    }

    public int getDataType() {
        return dataType;
    }

    /** True: the time axis spans the whole session; false: only the points held. */
    public void setDataMode(boolean wholeSession) {
        this.dataMode = wholeSession;
    }

    private boolean zoomed;

    /** Zoomed: the diagram spans only the points held (as data mode off); false: back to the data mode's axis. */
    public void setZoomed(boolean zoomed) {
        this.zoomed = zoomed;
        refresh();
    }

    public boolean isZoomed() {
        return zoomed;
    }

    /** Same as refresh (the buy/sell ability page's name). */
    public void render() {
        refresh();
    }

    /** Works out the scale and the time axis from the data and redraws. */
    public void refresh() {
        if (data == null) {
            min = max = 0;
            postInvalidate();
            return;
        }
        double[] b = data.getBounds(dataType);
        min = b[0];
        max = b[1];
        if (max - min < 1e-9) {
            // a flat line sits in the middle
            max = max + 1;
            min = min >= 0 ? Math.max(0, min - 1) : min - 1;
        }
        int[] session = data.getSessionMinutes();
        startMinute = session[0];
        endMinute = session[1];
        if ((!dataMode || zoomed) && data.count > 0) {
            startMinute = data.timeList.get(0).minutesOfDay();
            endMinute = Math.max(startMinute + 1, data.timeList.get(data.count - 1).minutesOfDay());
        }
        postInvalidate();
    }

    /** "HHmm" of the last point, or "" when there is none (the next request asks for later ones). */
    public String getLastTime() {
        if (data == null || data.count == 0 || data.timeList.isEmpty()) {
            return "";
        }
        return data.timeList.get(data.timeList.size() - 1).toHHmm();
    }

    /** The x of a time on a chart of the given left edge and width. */
    float xOf(TimeItem t, float left, float width) {
        int span = Math.max(1, endMinute - startMinute);
        int m = Math.max(startMinute, Math.min(endMinute, t.minutesOfDay()));
        return left + width * (m - startMinute) / span;
    }

    /** The y of a value on a chart of the given top and height. */
    float yOf(double v, float top, float height) {
        return (float) (top + height - height * (v - min) / (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float textH = textPaint.getTextSize();
        float left = textPaint.measureText("00000.00") + 4;
        float top = textH;
        float chartW = w - left - 4;
        float chartH = h - top - textH * 2;
        if (chartW <= 0 || chartH <= 0) {
            return;
        }
        // grid with the scale
        for (int i = 0; i <= 4; i++) {
            float y = top + chartH * i / 4;
            canvas.drawLine(left, y, left + chartW, y, gridPaint);
            double v = max - (max - min) * i / 4;
            canvas.drawText(format(v), 2, y + textH / 3, textPaint);
        }
        int mid = (startMinute + endMinute) / 2;
        int[] marks = {startMinute, mid, endMinute};
        for (int i = 0; i < marks.length; i++) {
            float x = left + chartW * i / 2;
            canvas.drawLine(x, top, x, top + chartH, gridPaint);
            String label = String.format(Locale.ROOT, "%02d:%02d", marks[i] / 60, marks[i] % 60);
            float tw = textPaint.measureText(label);
            float tx = i == 0 ? x : i == 2 ? x - tw : x - tw / 2;
            canvas.drawText(label, tx, top + chartH + textH * 1.5f, textPaint);
        }
        if (data == null || data.count == 0) {
            return;
        }
        drawSeries(canvas, true, left, top, chartW, chartH);
        drawSeries(canvas, false, left, top, chartW, chartH);
        if (data.thirdValueList.size() > 0) {
            drawThirdSeries(canvas, left, top, chartW, chartH);
        }
    }

    /** The third line of a diagram of three lines (the data's thirdValueList). */
    private void drawThirdSeries(Canvas canvas, float left, float top, float chartW, float chartH) {
        Path path = new Path();
        int n = Math.min(data.timeList.size(), data.thirdValueList.size());
        for (int i = 0; i < n; i++) {
            float x = xOf(data.timeList.get(i), left, chartW);
            float y = yOf(data.getThirdValue(dataType, i), top, chartH);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setColor(THIRD_COLOR);
        canvas.drawPath(path, linePaint);
    }

    private void drawSeries(Canvas canvas, boolean first, float left, float top, float chartW, float chartH) {
        Path path = new Path();
        int n = Math.min(data.timeList.size(), first ? data.valueList.size() : data.secondValueList.size());
        for (int i = 0; i < n; i++) {
            double v = first ? data.getValue(dataType, i) : data.getSecondValue(dataType, i);
            float x = xOf(data.timeList.get(i), left, chartW);
            float y = yOf(v, top, chartH);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setColor(first ? FIRST_COLOR : SECOND_COLOR);
        canvas.drawPath(path, linePaint);
    }

    private static String format(double v) {
        return Math.abs(v - Math.rint(v)) < 1e-9 ? String.valueOf((long) Math.rint(v))
                : String.format(Locale.ROOT, "%.2f", v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
