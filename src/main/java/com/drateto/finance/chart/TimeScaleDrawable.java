/*
 * Draws the time axis strip under a chart: a divider along its top, time labels spaced so they do
 * not overlap, and a filled box with the selected bar's time. Each draw reads the chart's data,
 * time scale and chart area, so the drawable keeps no copy of them. attachTo links the strip view,
 * so invalidateSelf redraws it too.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The time axis under a chart, drawn as the background of a strip: the times of the bars the
 * chart shows at their x, and the selected bar's time highlighted.
 */
public class TimeScaleDrawable extends Drawable {

    private final ChartView chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View attached;

    public TimeScaleDrawable(ChartView chart) {
        this.chart = chart;
        paint.setColor(ChartColors.AXIS_TEXT);
        // Ten scaled by the screen density, so the labels keep the same physical size on any
        // screen.
        paint.setTextSize(10f * chart.getResources().getDisplayMetrics().density);
    }

    /** The strip this drawable is the background of; it is redrawn with the chart. */
    public void attachTo(View view) {
        attached = view;
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        // Besides the usual Drawable callback, the attached strip is invalidated directly.
        if (attached != null) {
            attached.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        ChartData data = chart.getChartData();
        Rect b = getBounds();
        paint.setColor(ChartColors.GRID);
        canvas.drawLine(b.left, b.top, b.right, b.top, paint);
        // The divider is drawn before this check, so an empty chart still shows it.
        if (data == null || data.getSize() == 0) {
            return;
        }
        TimeScale scale = chart.getTimeScale();
        ChartView.Area area = chart.chartArea;
        // Baseline that centres the text vertically: for a 30 pixel strip and 20 pixel text it is
        // top + 25 - 2.
        float y = b.top + (b.height() + paint.getTextSize()) / 2f - 2;
        paint.setColor(ChartColors.AXIS_TEXT);
        paint.setTextAlign(Paint.Align.CENTER);
        // about one label per 70 pixels
        float labelWidth = paint.measureText("0000/00") + 10;
        // Bars per label. With a 70 pixel label and an 8 pixel bar, ceil(8.75) = 9, so every ninth
        // bar gets a label. The bar width is clamped to 1 to avoid dividing by zero.
        int every = Math.max(1, (int) Math.ceil(labelWidth / Math.max(1, scale.unitWidth)));
        for (int i = Math.max(0, scale.start); i <= scale.end && i < data.getSize(); i += every) {
            // Centre of bar i: strip left, plus chart area left, plus whole bars from start, plus
            // half a bar.
            float x = b.left + area.left + (i - scale.start) * scale.unitWidth + scale.unitWidth / 2f;
            // A label that would cross the strip's left edge or the chart area's right edge is
            // skipped rather than clipped.
            if (x - labelWidth / 2 < b.left || x + labelWidth / 2 > b.left + area.left + area.width) {
                continue;
            }
            canvas.drawText(data.getAxisText(i), x, y, paint);
        }
        int sel = scale.selected;
        if (sel >= scale.start && sel <= scale.end && sel < data.getSize()) {
            String text = data.getTimeText(sel);
            float x = b.left + area.left + (sel - scale.start) * scale.unitWidth + scale.unitWidth / 2f;
            float w = paint.measureText(text) + 8;
            // The box is clamped so that it stays inside the strip even for a bar at either end.
            x = Math.max(b.left + w / 2, Math.min(x, b.right - w / 2));
            paint.setColor(ChartColors.CURSOR);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x - w / 2, b.top, x + w / 2, b.bottom, paint);
            // The text uses the background colour so it stands out on the cursor-coloured box.
            paint.setColor(ChartColors.BACKGROUND);
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the lines and text are painted, so the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
