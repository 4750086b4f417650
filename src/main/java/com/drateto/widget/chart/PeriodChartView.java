package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A company's finance figures by period (income statement, balance sheet, cash flow, ratios):
 * per period (oldest left, at most MAX_PERIODS) one bar for each of the first figures, in the
 * series colours given, up or down from a zero axis; the period under its bars. A touched period
 * is selected and framed.
 */
public class PeriodChartView extends View {

    /** The most periods drawn (the newest). */
    public static final int MAX_PERIODS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<NativeProfitLossItem> items = new ArrayList<NativeProfitLossItem>();
    private int[] colors = {0xFF0C8BCF, 0xFFFFAF00, 0xFFE53935};
    private int selectBarItem = -1;
    /** 0 amounts, 1 percentages (the axis texts get a "%"). */
    private int mode = 0;

    public PeriodChartView(Context context) {
        super(context);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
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

    /** The periods (newest first) and the colours of the series drawn (one series a colour). */
    public void setData(List<NativeProfitLossItem> data, int[] seriesColors) {
        items = data == null ? new ArrayList<NativeProfitLossItem>()
                : new ArrayList<NativeProfitLossItem>(data.subList(0, Math.min(data.size(), MAX_PERIODS)));
        if (seriesColors != null && seriesColors.length > 0) {
            colors = seriesColors;
        }
        if (selectBarItem >= items.size()) {
            selectBarItem = -1;
        }
        invalidate();
    }

    /** setData with the mode (0 amounts, 1 percentages). */
    public void setChartData(List<NativeProfitLossItem> data, int[] seriesColors, int mode) {
        this.mode = mode;
        setData(data, seriesColors);
    }

    /** Same as setData (the cash flow's series). */
    public void setLineData(List<NativeProfitLossItem> data, int[] seriesColors) {
        setData(data, seriesColors);
    }

    /** setData of a series set (the colours) with the mode (0 amounts, 1 percentages). */
    public void setData(List<NativeProfitLossItem> data, int[] seriesColors, int mode) {
        setChartData(data, seriesColors, mode);
    }

    /** setData keeping the colours, with the mode (0 amounts, 1 and up percentages). */
    public void setData(List<NativeProfitLossItem> data, int mode) {
        setChartData(data, null, mode == 0 ? 0 : 1);
    }

    public int getCount() {
        return items.size();
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    /** Same as setSelectBarItem. */
    public void setSelectLineIndex(int index) {
        setSelectBarItem(index);
    }

    /** Frames the period of index (newest 0); -1 frames none. */
    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    /** The period index (newest 0) under the event, or -1 when none is hit. */
    public int getTouchedIndex(MotionEvent event) {
        if (items.isEmpty() || getWidth() == 0) {
            return -1;
        }
        int slot = (int) (event.getX() / (getWidth() / (float) items.size()));
        if (slot < 0 || slot >= items.size()) {
            return -1;
        }
        return items.size() - 1 - slot;
    }

    /** Same as getTouchedIndex. */
    public int getTouchIndex(MotionEvent event) {
        return getTouchedIndex(event);
    }

    /** Same as getTouchedIndex. */
    public int getTouchedItemIndex(MotionEvent event) {
        return getTouchedIndex(event);
    }

    /** Same as getTouchedIndex. */
    public int getBarIndex(MotionEvent event) {
        return getTouchedIndex(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        if (n == 0) {
            return;
        }
        int series = colors.length;
        float max = 0f;
        float min = 0f;
        for (NativeProfitLossItem item : items) {
            for (int s = 0; s < series && s < item.data.length; s++) {
                max = Math.max(max, toFloat(item.data[s]));
                min = Math.min(min, toFloat(item.data[s]));
            }
        }
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float range = max - min == 0f ? 1f : max - min;
        float zero = chartHeight * max / range;
        float slot = getWidth() / (float) n;
        for (int p = 0; p < n; p++) {
            int index = n - 1 - p;
            NativeProfitLossItem item = items.get(index);
            float left = p * slot + slot * 0.1f;
            float barWidth = slot * 0.8f / Math.max(1, series);
            for (int s = 0; s < series && s < item.data.length; s++) {
                float top = zero - toFloat(item.data[s]) / range * chartHeight;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[s]);
                canvas.drawRect(left + s * barWidth, Math.min(top, zero), left + (s + 1) * barWidth,
                        Math.max(top, zero), paint);
            }
            if (index == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(p * slot + 1, 0, (p + 1) * slot - 1, chartHeight, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE1E1E1);
            canvas.drawText(item.quarter + (mode == 1 && p == n - 1 ? " %" : ""), p * slot + slot / 2f,
                    getHeight() - paint.descent(), paint);
        }
    }
}
