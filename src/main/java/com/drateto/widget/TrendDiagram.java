/*
 * Draws a multi-day price line with volume bars below it: onDraw lays out a price band and a
 * volume band, scales both to the extremes of the stored points (and the previous close when there
 * is one), draws day dividers, bars, the line and max/min labels, and, while the press line from
 * DiagramBase is showing, snaps a cursor to the nearest point and writes the texts the page
 * returns for it. The points live only in items, replaced wholesale by setItems, so every draw
 * rescans the whole list.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The five-day trend of an item: the closes of its points over the days, a day divider where a day
 * starts, the volumes under the line and the previous close. A press shows a cursor line; the page
 * gives the texts of the point under it (QueryPriceLineListener: TIME, PRICE_CLOSE, VOLUME, DATE,
 * RANGE), which are written at the top.
 */
public class TrendDiagram extends DiagramBase {

    private final ArrayList<TrendItem> items = new ArrayList<TrendItem>();

    public TrendDiagram(Context context) {
        super(context);
    }

    /** The points to draw, oldest first. */
    public void setItems(List<TrendItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        invalidate();
    }

    public List<TrendItem> getItems() {
        // A copy is returned, so callers cannot change the drawn points without going through
        // setItems.
        return new ArrayList<TrendItem>(items);
    }

    public void clearData() {
        items.clear();
        resetLine();
    }

    @Override
    protected void onMoving(boolean isMoving) {
        super.onMoving(isMoving);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            drawEmpty(canvas, "");
            return;
        }
        float w = getWidth(), h = getHeight();
        textPaint.setTextSize(textSize);
        // The left margin fits a price such as "00000.00"; the top leaves two text lines for the
        // cursor texts and range.
        float left = textPaint.measureText("00000.00") + 4, right = w - 4, top = textSize * 2 + 4;
        // The price band takes 72% of the space above the day labels and the volume band begins
        // one text size below it; with height 300 and text size 20, top is 44, volBottom 276,
        // bottom 211.04 and volTop 231.04.
        float volBottom = h - textSize - 4, bottom = top + (volBottom - top) * 0.72f, volTop = bottom + textSize;
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, maxVol = 0;
        for (TrendItem t : items) {
            max = Math.max(max, t.close);
            min = Math.min(min, t.close);
            maxVol = Math.max(maxVol, t.volume);
        }
        // A previous close that is missing, unparsable or zero is left out of the scale, its grid
        // line and the range text.
        double ref = item == null ? Double.NaN : parse(item.yClose);
        if (!Double.isNaN(ref) && ref != 0) {
            max = Math.max(max, ref);
            min = Math.min(min, ref);
        }
        // A flat series would make max - min zero and every y a division by zero, so the scale is
        // widened by one each way.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        if (!Double.isNaN(ref) && ref != 0) {
            float refY = (float) (bottom - (ref - min) / (max - min) * (bottom - top));
            canvas.drawLine(left, refY, right, refY, gridPaint);
        }
        int n = items.size();
        // A single point gives a step of 0: it is drawn at the left edge and the cursor below is
        // not shown.
        float step = n > 1 ? (right - left) / (n - 1) : 0f;
        Path path = new Path();
        String day = null;
        for (int i = 0; i < n; i++) {
            TrendItem t = items.get(i);
            float x = left + i * step, y = (float) (bottom - (t.close - min) / (max - min) * (bottom - top));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // A divider and label are drawn at the first point of each new day, compared with the
            // previous point's day, so points must arrive grouped by day.
            if (t.day != null && !t.day.equals(day)) {
                canvas.drawLine(x, top, x, volBottom, gridPaint);
                textPaint.setColor(0xFFCCCCCC);
                canvas.drawText(t.day, x + 2, h - 2, textPaint);
                day = t.day;
            }
            float vh = maxVol <= 0 ? 0 : (float) (t.volume / maxVol) * (volBottom - volTop);
            fillPaint.setStyle(Paint.Style.FILL);
            // Each bar is coloured by its close against the previous close; the first point is
            // compared with itself.
            fillPaint.setColor(colorOf(t.close, i == 0 ? t.close : items.get(i - 1).close));
            // Bars are two thirds of the spacing wide, but never narrower than 2px.
            canvas.drawRect(x - Math.max(1f, step / 3), volBottom - vh, x + Math.max(1f, step / 3), volBottom, fillPaint);
        }
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, linePaint);
        textPaint.setColor(0xFFCCCCCC);
        canvas.drawText(String.format(Locale.US, "%.2f", max), 2, top + textSize / 2, textPaint);
        canvas.drawText(String.format(Locale.US, "%.2f", min), 2, bottom, textPaint);
        if (showRange && !Double.isNaN(ref) && ref != 0) {
            // The range is the last close against the previous close: 103.5 against 100 writes
            // +3.50%, right-aligned by the width of "+00.00%".
            canvas.drawText(String.format(Locale.US, "%+.2f%%", (items.get(n - 1).close - ref) / ref * 100), right - textPaint.measureText("+00.00%"), top + textSize / 2, textPaint);
        }
        if (isShowingLine() && step > 0) {
            // The press position snaps to the nearest point and is clamped to the ends: with left
            // 80 and step 10, cursorX 137 gives 5.7, so point 6.
            int i = Math.max(0, Math.min(n - 1, Math.round((cursorX - left) / step)));
            float x = left + i * step;
            linePaint.setStrokeWidth(1f);
            canvas.drawLine(x, top, x, volBottom, linePaint);
            Bundle info = queryListener == null ? null : queryListener.onQueryPriceLine(items.get(i));
            if (info != null) {
                textPaint.setColor(0xFFFFFFFF);
                canvas.drawText(info.getString("DATE", "") + " " + info.getString("TIME", "") + "  "
                        + info.getString("PRICE_CLOSE", "") + "  " + info.getString("VOLUME", "") + "  "
                        + info.getString("RANGE", ""), left, textSize, textPaint);
            }
        }
    }
}
