/*
 * Draws a grid of five evenly spaced horizontal lines, from the top edge to the bottom edge. Over
 * the visible bars it also draws a vertical line wherever the period key of a bar differs from
 * that of the bar before it.
 */
package com.drateto.finance.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScale;

/**
 * The grid under the price layers of the composite charts: four horizontal lines and a vertical
 * line where the period (day, month, year) of the bars changes.
 */
public class BackgroundLayer extends Layer {

    @Override
    public void draw(Canvas canvas, ChartView.Area area, TimeScale scale, float min, float max) {
        paint.setColor(ChartColors.GRID);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        for (int i = 0; i <= 4; i++) {
            float y = area.top + area.height * i / 4f;
            canvas.drawLine(area.left, y, area.left + area.width, y, paint);
        }
        if (data == null) {
            return;
        }
        // Starts at -1 so the first visible bar never gets a line.
        long lastPeriod = -1;
        for (int i = Math.max(0, scale.start); i <= scale.end && i < data.getSize(); i++) {
            long t = data.getTime(i);
            // The period key divides the time by 100 for Day and by 10000 for every other
            // frequency.
            long period = data.getFrequency().isIntraday() ? t / 10000 : (data.getFrequency() == com.drateto.finance.chart.ChartData.Frequency.Day ? t / 100 : t / 10000);
            if (lastPeriod != -1 && period != lastPeriod) {
                // Half a bar left of the bar's centre, so the line falls between the two bars.
                float x = xOf(area, scale, i) - scale.unitWidth / 2f;
                canvas.drawLine(x, area.top, x, area.top + area.height, paint);
            }
            lastPeriod = period;
        }
    }
}
