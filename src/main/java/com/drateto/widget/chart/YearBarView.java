/*
 * Draws one stacked bar per period of a PMPortfolio. Each bar splits its period's item shares over
 * 90% of the chart height, coloured by position from CircleView.COLORS. setData copies the period
 * list, which is read newest first and drawn newest on the right. getTouchIndex reverses a touch
 * into the same list index that setSelectBarItem frames. The shares are parsed by
 * MonthBarView.share.
 */
package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolioPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * The revenue mix per period as stacked bars (oldest left, each split by product share in the
 * palette's colours), the period under each; the selected period is framed.
 */
public class YearBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PMPortfolioPeriod> periods = new ArrayList<PMPortfolioPeriod>();
    /**
     * The selection starts at the first period rather than at none, and setData also resets an
     * out-of-range selection to 0.
     */
    private int selectBarItem = 0;

    public YearBarView(Context context) {
        super(context);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PMPortfolio portfolio) {
        periods = portfolio == null ? new ArrayList<PMPortfolioPeriod>()
                : new ArrayList<PMPortfolioPeriod>(portfolio.items);
        if (selectBarItem >= periods.size()) {
            selectBarItem = 0;
        }
        invalidate();
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    /** The period index (newest 0) of the bar under the event, or -1 when none is hit. */
    public int getTouchIndex(MotionEvent event) {
        if (periods.isEmpty() || getWidth() == 0) {
            return -1;
        }
        // The width is cut into equal slots and reversed: with 4 periods on 400 px, x 50 falls in
        // slot 0, which is index 3, the last in the list.
        int slot = (int) (event.getX() / (getWidth() / (float) periods.size()));
        if (slot < 0 || slot >= periods.size()) {
            return -1;
        }
        return periods.size() - 1 - slot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = periods.size();
        if (n == 0) {
            return;
        }
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float slot = getWidth() / (float) n;
        for (int s = 0; s < n; s++) {
            int index = n - 1 - s;
            PMPortfolioPeriod period = periods.get(index);
            // Each bar is scaled by its own total, so every bar with a positive total reaches the
            // same height, whatever its absolute figures.
            float total = 0f;
            for (int i = 0; i < period.list.size(); i++) {
                total += MonthBarView.share(period.list.get(i).rate);
            }
            float left = s * slot + slot * 0.2f;
            float right = (s + 1) * slot - slot * 0.2f;
            float bottom = chartHeight;
            // A total of 0 skips the stack and leaves the slot empty. Otherwise bottom moves up by
            // each segment's height: shares 60 and 40 on chartHeight 200 give 108 and 72 px.
            for (int i = 0; total > 0f && i < period.list.size(); i++) {
                float h = MonthBarView.share(period.list.get(i).rate) / total * chartHeight * 0.9f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(CircleView.COLORS[i % CircleView.COLORS.length]);
                canvas.drawRect(left, bottom - h, right, bottom, paint);
                bottom -= h;
            }
            if (index == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                // bottom is now the top of the stack, so the frame encloses exactly the drawn
                // segments; with nothing stacked it shrinks to a line at chartHeight.
                canvas.drawRect(left, bottom, right, chartHeight, paint);
            }
            // The label is the date of the period's first item, so a period with no items gets no
            // label.
            if (!period.list.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE1E1E1);
                canvas.drawText(period.list.get(0).date, (left + right) / 2f, getHeight() - paint.descent(), paint);
            }
        }
    }
}
