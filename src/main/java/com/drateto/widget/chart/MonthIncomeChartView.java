/*
 * Draws monthly revenue items as bars with a line over them. setData copies the items and the
 * colours, and its mode picks the fields: mode 0 draws income as bars and add_rate as the line,
 * any other mode draws total_income and month_price. The list is read newest first and drawn
 * newest on the right, so slot s shows item n-1-s. getTouchedBarIndex maps a touch to the same
 * item index that setSelectBarItem frames.
 */
package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A company's monthly revenue (oldest month left): bars of the revenue (mode 0) or the year to
 * date (mode 1), a line of the month-on-month % (mode 0) or the closing price (mode 1); the
 * selected month is framed.
 */
public class MonthIncomeChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<NativeMISMonthIncomeItem> items = new ArrayList<NativeMISMonthIncomeItem>();
    private int barColor = 0xFF0C8BCF;
    private int lineColor = 0xFFE64D3E;
    private int mode = 0;
    private int selectBarItem = -1;

    public MonthIncomeChartView(Context context) {
        super(context);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<NativeMISMonthIncomeItem> data, int[] barColors, int[] lineColors, int mode) {
        items = data == null ? new ArrayList<NativeMISMonthIncomeItem>() : new ArrayList<NativeMISMonthIncomeItem>(data);
        if (barColors != null && barColors.length > 0) {
            barColor = barColors[0];
        }
        if (lineColors != null && lineColors.length > 0) {
            lineColor = lineColors[0];
        }
        this.mode = mode;
        // A selection past the end of the new list is dropped; one still in range is kept, even if
        // it now points at a different month.
        if (selectBarItem >= items.size()) {
            selectBarItem = -1;
        }
        invalidate();
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    /** The month index (newest 0) under the event, or -1 when none is hit. */
    public int getTouchedBarIndex(MotionEvent event) {
        if (items.isEmpty() || getWidth() == 0) {
            return -1;
        }
        // The width is cut into equal slots and the slot number is reversed into an item index. On
        // 300 px with 6 items each slot is 50 px, so a touch at x 120 falls in slot 2 and returns
        // index 3.
        int slot = (int) (event.getX() / (getWidth() / (float) items.size()));
        return slot < 0 || slot >= items.size() ? -1 : items.size() - 1 - slot;
    }

    private float bar(NativeMISMonthIncomeItem item) {
        return PeriodChartView.toFloat(mode == 0 ? item.income : item.total_income);
    }

    private float line(NativeMISMonthIncomeItem item) {
        return PeriodChartView.toFloat(mode == 0 ? item.add_rate : item.month_price);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        if (n == 0) {
            return;
        }
        // max starts at 0, so values at or below zero never raise the bar scale.
        float max = 0f;
        float lineMax = Float.NEGATIVE_INFINITY;
        float lineMin = Float.POSITIVE_INFINITY;
        for (NativeMISMonthIncomeItem item : items) {
            max = Math.max(max, bar(item));
            lineMax = Math.max(lineMax, line(item));
            lineMin = Math.min(lineMin, line(item));
        }
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float slot = getWidth() / (float) n;
        // When every line value is equal the range becomes 1, so the division stays finite and the
        // line lies on the baseline.
        float lineRange = lineMax - lineMin == 0f ? 1f : lineMax - lineMin;
        float lastX = 0f;
        float lastY = 0f;
        for (int s = 0; s < n; s++) {
            int index = n - 1 - s;
            NativeMISMonthIncomeItem item = items.get(index);
            float left = s * slot + slot * 0.2f;
            float right = (s + 1) * slot - slot * 0.2f;
            // Bars use 90% of the chart height. With chartHeight 200, max 100 and a value of 50, h
            // is 50/100*200*0.9 = 90. A max of 0 draws every bar flat.
            float h = max <= 0f ? 0f : bar(item) / max * chartHeight * 0.9f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(barColor);
            canvas.drawRect(left, chartHeight - h, right, chartHeight, paint);
            if (index == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, chartHeight - h, right, chartHeight, paint);
            }
            float x = (left + right) / 2f;
            // The line has its own scale from its minimum to its maximum. A value of 4 with
            // lineMin 2 and lineMax 6 on chartHeight 200 gives y = 200 - 2/4*200*0.9 = 110.
            float y = chartHeight - (line(item) - lineMin) / lineRange * chartHeight * 0.9f;
            // Each segment joins the previous point, so the first slot only records its point.
            if (s > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(lineColor);
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
            // Only the oldest and the newest months get a label, in the text band below
            // chartHeight.
            if (s == 0 || s == n - 1) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE1E1E1);
                canvas.drawText(item.date, x, getHeight() - paint.descent(), paint);
            }
        }
    }
}
