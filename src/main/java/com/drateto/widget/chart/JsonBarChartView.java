package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bars (and an optional line) over the rows of a company-data JSON answer
 * ({"root":{"item":[{..},..]}}, newest row first): per row one bar of the bar field, up from a zero
 * axis for positive and down for negative values, the line through the line field's values; the
 * rows are drawn oldest left, at most maxBars of them. A touched bar is selected and framed.
 */
public class JsonBarChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String barField;
    private final String lineField;
    private final String labelField;
    private float[] bars = new float[0];
    private float[] line = new float[0];
    private String[] labels = new String[0];
    private int lineColor = 0xFF0B8ECF;
    private int barColor = 0xFFFFAF00;
    private int selectBarItem = -1;
    private int maxBars = 15;

    /** barField the bars' field, lineField the line's (null for none), labelField the rows' label. */
    public JsonBarChartView(Context context, String barField, String lineField, String labelField) {
        super(context);
        this.barField = barField;
        this.lineField = lineField;
        this.labelField = labelField;
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The most rows drawn (the newest). */
    public void setMaxBars(int maxBars) {
        this.maxBars = maxBars;
    }

    static float toFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim().replace(",", "").replace("%", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The answer's rows; lineColors[0] the line's colour and barColors[0] the bars'. */
    public void setChartData(JSONObject data, int[] lineColors, int[] barColors) {
        if (lineColors != null && lineColors.length > 0) {
            lineColor = lineColors[0];
        }
        if (barColors != null && barColors.length > 0) {
            barColor = barColors[0];
        }
        JSONArray items = null;
        if (data != null && data.optJSONObject("root") != null) {
            items = data.optJSONObject("root").optJSONArray("item");
        }
        int n = items == null ? 0 : Math.min(items.length(), maxBars);
        bars = new float[n];
        line = new float[n];
        labels = new String[n];
        for (int i = 0; i < n; i++) {
            JSONObject row = items.optJSONObject(i);
            if (row == null) {
                continue;
            }
            bars[i] = toFloat(row.optString(barField));
            line[i] = lineField == null ? 0f : toFloat(row.optString(lineField));
            labels[i] = row.optString(labelField, "");
        }
        if (selectBarItem >= n) {
            selectBarItem = -1;
        }
        invalidate();
    }

    /** Same as setChartData. */
    public void setData(JSONObject data, int[] lineColors, int[] barColors) {
        setChartData(data, lineColors, barColors);
    }

    public int getCount() {
        return bars.length;
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    /** Frames the bar of row index (newest 0); -1 frames none. */
    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    /** The row index (newest 0) of the bar under the event, or -1 when none is hit. */
    public int getTouchIndex(MotionEvent event) {
        if (bars.length == 0 || getWidth() == 0) {
            return -1;
        }
        int slot = (int) (event.getX() / (getWidth() / (float) bars.length));
        if (slot < 0 || slot >= bars.length) {
            return -1;
        }
        return bars.length - 1 - slot;
    }

    /** Same as getTouchIndex. */
    public int getIndexAt(MotionEvent event) {
        return getTouchIndex(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = bars.length;
        if (n == 0) {
            return;
        }
        float max = 0f;
        float min = 0f;
        float lineMax = Float.NEGATIVE_INFINITY;
        float lineMin = Float.POSITIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, bars[i]);
            min = Math.min(min, bars[i]);
            lineMax = Math.max(lineMax, line[i]);
            lineMin = Math.min(lineMin, line[i]);
        }
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float range = max - min == 0 ? 1f : max - min;
        float zero = chartHeight * max / range;
        float slot = getWidth() / (float) n;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF4A5458);
        canvas.drawLine(0, zero, getWidth(), zero, paint);
        float lastX = 0f;
        float lastY = 0f;
        for (int s = 0; s < n; s++) {
            int index = n - 1 - s;
            float left = s * slot + slot * 0.2f;
            float right = (s + 1) * slot - slot * 0.2f;
            float top = zero - bars[index] / range * chartHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(barColor);
            canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
            if (index == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
            }
            if (lineField != null) {
                float lineRange = lineMax - lineMin == 0 ? 1f : lineMax - lineMin;
                float x = (left + right) / 2f;
                float y = chartHeight - (line[index] - lineMin) / lineRange * chartHeight * 0.9f;
                if (s > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(lineColor);
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
            if (s == 0 || s == n - 1) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE1E1E1);
                canvas.drawText(labels[index], (left + right) / 2f, getHeight() - paint.descent(), paint);
            }
        }
    }
}
