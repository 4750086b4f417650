/*
 * Draws an item's long-range closes as a white line scaled between their lowest and highest
 * values, with one volume bar per point scaled to the largest volume. The bars sit either below
 * the price area or inside its lower quarter. The option setters only store their values, while
 * setChartData also redraws, so options set after the data show on the next draw. onDraw lays out
 * the areas, finds the ranges, then draws the grid, bars, line and labels. When the base class
 * reports a cursor, onDraw also draws a line at the nearest point with its date, close text and
 * scaled volume.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.variable.object.Chart2Data;

import java.util.Locale;

/**
 * The long-range line chart (CHART2) of an item: the closes over the range with their volumes
 * under the line (VOLUME_OUT) or along its bottom (VOLUME_IN); the dates are labelled by month
 * (MONTH: MM/dd) or by year (YEAR: yyyy/MM). With showPeriod the range's name is written in the
 * corner. A press shows a cursor line with the point's date, close and volume.
 */
public class DiagramChart extends DiagramBase {

    /**
     * Only changes how dateLabel cuts a date string; the values themselves are laid out the same
     * way.
     */
    public enum TimeType { MONTH, YEAR }

    public enum VolumeType { VOLUME_IN, VOLUME_OUT }

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    /**
     * The closes, volumes, dates and closeTexts lists are read by the same index up to size(), so
     * onDraw expects them to be the same length.
     */
    private Chart2Data chartData;
    private TimeType timeType = TimeType.MONTH;
    private VolumeType volumeType = VolumeType.VOLUME_OUT;
    private boolean showPeriod;
    private String rangeText = "";
    private double volumeUnit = 1d;
    private String volumeUnitText = "";
    private DoubleClickListener doubleClick;

    public DiagramChart(Context context) {
        super(context);
    }

    public void setChartData(Chart2Data data) {
        chartData = data;
        invalidate();
    }

    public void setTimeType(TimeType type) {
        timeType = type == null ? TimeType.MONTH : type;
    }

    public void setVolumeType(VolumeType type) {
        volumeType = type == null ? VolumeType.VOLUME_OUT : type;
    }

    public void setShowPeriod(boolean show) {
        showPeriod = show;
    }

    public void setRangeText(String text) {
        rangeText = text == null ? "" : text;
    }

    public void setVolumeUnit(double unit) {
        // A zero or negative unit falls back to 1, so the cursor text's volume division neither
        // divides by zero nor flips sign.
        volumeUnit = unit <= 0 ? 1d : unit;
    }

    public void setVolumeUnitText(String text) {
        volumeUnitText = text == null ? "" : text;
    }

    public void setOnDoubleClick(DoubleClickListener listener) {
        doubleClick = listener;
    }

    /**
     * Calls the base class first, then tells the page; a null listener just skips the page's part.
     */
    @Override
    protected void onDoubleTapped() {
        super.onDoubleTapped();
        if (doubleClick != null) {
            doubleClick.onDoubleClick();
        }
    }

    /**
     * Reads the date as yyyyMMdd-style digits: YEAR keeps characters 0–3 and 4–5, MONTH keeps 4–5
     * and 6–7, each pair joined by "/". Strings shorter than 8 characters are shown unchanged, and
     * null gives "".
     */
    private String dateLabel(String date) {
        if (date == null || date.length() < 8) {
            return date == null ? "" : date;
        }
        return timeType == TimeType.YEAR ? date.substring(0, 4) + "/" + date.substring(4, 6)
                : date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartData == null || chartData.size() == 0) {
            drawEmpty(canvas, chartData == null ? "" : "--");
            return;
        }
        float w = getWidth(), h = getHeight();
        textPaint.setTextSize(textSize);
        float left = textPaint.measureText("00000.00") + 4, right = w - 4;
        float top = textSize + 4, volBottom = h - textSize - 4, bottom, volTop;
        // With VOLUME_OUT, top 20 and volBottom 220, the price area ends at 20 + 200 × 0.72 = 164
        // and the bars start one text line lower. With VOLUME_IN the bars use the lowest quarter
        // of the price area, drawn under the line.
        if (volumeType == VolumeType.VOLUME_OUT) {
            bottom = top + (volBottom - top) * 0.72f;
            volTop = bottom + textSize;
        } else {
            bottom = volBottom;
            volTop = top + (bottom - top) * 0.75f;
        }
        int n = chartData.size();
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, maxVol = 0;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, chartData.closes.get(i));
            min = Math.min(min, chartData.closes.get(i));
            maxVol = Math.max(maxVol, chartData.volumes.get(i));
        }
        // All closes equal would make max − min zero in the y formula; closes all at 10 give an
        // axis from 9 to 11 with the line in the middle.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        // A single point gives step 0, so it is drawn at the left edge and the cursor branch below
        // is skipped.
        float step = n > 1 ? (right - left) / (n - 1) : 0f;
        for (int i = 0; i <= 4; i++) {
            float y = top + (bottom - top) * i / 4f;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        fillPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float x = left + i * step;
            double c = chartData.closes.get(i);
            // Maps min to bottom and max to top; with min 9, max 11, top 20 and bottom 164, a
            // close of 10 lands at y 92.
            float y = (float) (bottom - (c - min) / (max - min) * (bottom - top));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Each bar is coloured by its close against the previous one, and the first point is
            // compared with itself. Its half-width is a third of the step but never below 1 pixel.
            double prev = i == 0 ? c : chartData.closes.get(i - 1);
            float vh = maxVol <= 0 ? 0 : (float) (chartData.volumes.get(i) / maxVol) * (volBottom - volTop);
            fillPaint.setColor(colorOf(c, prev));
            canvas.drawRect(x - Math.max(1f, step / 3), volBottom - vh, x + Math.max(1f, step / 3), volBottom, fillPaint);
        }
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, linePaint);
        textPaint.setColor(0xFFCCCCCC);
        canvas.drawText(String.format(Locale.US, "%.2f", max), 2, top + textSize / 2, textPaint);
        canvas.drawText(String.format(Locale.US, "%.2f", min), 2, bottom, textPaint);
        canvas.drawText(dateLabel(chartData.dates.get(0)), left, h - 2, textPaint);
        String last = dateLabel(chartData.dates.get(n - 1));
        canvas.drawText(last, right - textPaint.measureText(last), h - 2, textPaint);
        if (showPeriod && rangeText.length() > 0) {
            canvas.drawText(rangeText, left + 2, textSize, textPaint);
        }
        if (isShowingLine() && step > 0) {
            // Snaps the touch to the nearest point and clamps it into range: with left 60, step 10
            // and cursorX 84, (84 − 60) / 10 = 2.4 rounds to point 2.
            int i = Math.max(0, Math.min(n - 1, Math.round((cursorX - left) / step)));
            float x = left + i * step;
            linePaint.setStrokeWidth(1f);
            canvas.drawLine(x, top, x, volBottom, linePaint);
            String info = dateLabel(chartData.dates.get(i)) + "  " + chartData.closeTexts.get(i) + "  "
                    + String.format(Locale.US, "%.0f", chartData.volumes.get(i) / volumeUnit) + volumeUnitText;
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(info, left, textSize, textPaint);
        }
    }
}
