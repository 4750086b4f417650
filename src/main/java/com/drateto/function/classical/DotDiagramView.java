/*
 * Draws a dot chart of trade ticks and keeps it in step with the page. setData sets the item and
 * series, and updateData later appends new ticks to the series or replaces it. getNextIDX and
 * getTotalTickCount tell the page where the next request starts and how many ticks fit. onDraw
 * scales every tick price into a price range that also covers the previous close. The orientation
 * field, set by onOrientationChanged, decides which orientation a long press requests.
 */
package com.drateto.function.classical;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.drateto.variable.object.PriceSeries;
import com.drateto.variable.object.STKItem;

import java.util.Locale;

/**
 * The classical dot diagram: each trade tick of the item as a dot at its price, in trade order,
 * at most the series' dot count (RTDiagram_Dot_Count, 300 without one); red above the previous
 * close, green below. A long press asks the page to turn the screen.
 */
public class DotDiagramView extends View {

    /**
     * Used when the series has no dot count or its text does not parse as an integer.
     */
    public static final int DEFAULT_DOT_COUNT = 300;

    private final DiagramPageListener listener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private STKItem item;
    private PriceSeries data;
    /**
     * Stays portrait until onOrientationChanged reports otherwise, so the first long press asks
     * for landscape.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public DotDiagramView(Context context, DiagramPageListener listener) {
        super(context);
        this.listener = listener;
        gridPaint.setColor(0xFF3A3F44);
        textPaint.setColor(Color.LTGRAY);
        // scaledDensity makes this 11sp, so the labels follow the user's font size setting.
        textPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
        setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (DotDiagramView.this.listener != null) {
                    // Only a landscape view asks for portrait; portrait or any other value asks
                    // for landscape.
                    DotDiagramView.this.listener.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setData(STKItem item, PriceSeries data) {
        this.item = item;
        this.data = data;
        postInvalidate();
    }

    /**
     * New ticks: a series that starts after the ticks held is appended, any other series (a
     * reload, or the held series patched in place) replaces them.
     */
    public void updateData(PriceSeries newData) {
        if (newData == null) {
            return;
        }
        // Appending needs distinct, non-empty series whose new first index is past the last held
        // index. For example, held ticks end at index 120: a series starting at 121 is appended,
        // and one starting at 0 replaces them. An empty new series also replaces the held ticks.
        if (data != null && newData != data && newData.ticks.length > 0 && data.ticks.length > 0
                && newData.ticks[0][PriceSeries.INDEX] > data.ticks[data.ticks.length - 1][PriceSeries.INDEX]) {
            data.append(newData);
        } else {
            data = newData;
        }
        postInvalidate();
    }

    public PriceSeries getData() {
        return data;
    }

    /** The index of the first tick the next request asks for. */
    public int getNextIDX() {
        return data == null ? 0 : data.nextIndex;
    }

    /** How many ticks the diagram holds at most (its dot count). */
    public int getTotalTickCount() {
        if (data != null && data.dotCount != null) {
            try {
                // Trimming lets " 240 " parse as 240.
                return Integer.parseInt(data.dotCount.trim());
            } catch (NumberFormatException e) {
                return DEFAULT_DOT_COUNT;
            }
        }
        return DEFAULT_DOT_COUNT;
    }

    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Nothing is drawn before the view has a size or while there are no ticks.
        if (w <= 0 || h <= 0 || data == null || data.ticks.length == 0) {
            return;
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] t : data.ticks) {
            min = Math.min(min, t[PriceSeries.PRICE]);
            max = Math.max(max, t[PriceSeries.PRICE]);
        }
        double ref = Double.NaN;
        // The previous close widens the range so dots above and below it stay in view. An
        // unparsable close leaves ref as NaN and the range unchanged.
        if (item != null && item.yesterdayClose != null) {
            try {
                ref = Double.parseDouble(item.yesterdayClose);
                min = Math.min(min, ref);
                max = Math.max(max, ref);
            } catch (NumberFormatException e) {
                ref = Double.NaN;
            }
        }
        // A flat range, for example all prices and the close at 10.00, becomes 9 to 11. This keeps
        // the y division below from dividing by zero.
        if (max - min < 1e-9) {
            max += 1;
            min -= 1;
        }
        float textH = textPaint.getTextSize();
        // The left margin fits the top label's text plus 6 px.
        float left = textPaint.measureText(String.format(Locale.ROOT, "%.2f", max)) + 6;
        float top = textH, chartH = h - textH * 2, chartW = w - left - 4;
        // Five lines mark the quarters from max down to min, for example labels 12, 11, 10, 9 and
        // 8 when max is 12 and min is 8.
        for (int i = 0; i <= 4; i++) {
            float y = top + chartH * i / 4;
            canvas.drawLine(left, y, left + chartW, y, gridPaint);
            canvas.drawText(String.format(Locale.ROOT, "%.2f", max - (max - min) * i / 4), 2, y + textH / 3, textPaint);
        }
        // Slots are at least the dot count, so each tick keeps a fixed x while the series fills.
        // With 300 slots over 600 px, each slot is 2 px and r is max(2, min(6, 1)) = 2.
        int slots = Math.max(getTotalTickCount(), data.ticks.length);
        float r = Math.max(2f, Math.min(6f, chartW / slots / 2f));
        for (int i = 0; i < data.ticks.length; i++) {
            double p = data.ticks[i][PriceSeries.PRICE];
            // Each dot is centred in its slot. Tick 0 sits half a slot from the left edge.
            float x = left + chartW * (i + 0.5f) / slots;
            // Screen y grows downward, so a price at max lands at top and a price at min at top +
            // chartH.
            float y = (float) (top + chartH - chartH * (p - min) / (max - min));
            dotPaint.setColor(Double.isNaN(ref) || p == ref ? Color.WHITE : p > ref ? 0xFFE53935 : 0xFF43A047);
            canvas.drawCircle(x, y, r, dotPaint);
        }
    }
}
