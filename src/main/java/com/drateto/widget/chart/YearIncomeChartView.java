/*
 * Draws twelve month slots, each with one bar per entry of the years list, side by side. A bar's
 * slot comes from the month parsed out of the item's date, not from the item's position. setData
 * copies the list, the colours and the mode: 0 draws income, any other mode draws total_income.
 * All bars share one scale, the largest value across every year. setSelectBarItem takes a list
 * index whose bars keep full colour while the others are dimmed; getTouchedBarIndex returns an
 * index into the same list.
 */
package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A company's monthly revenue of several years side by side: per month (January left) one bar per
 * year in the year colours, the revenue (mode 0) or the year to date (mode 1); the selected year's
 * bars are drawn full, the others dimmed.
 */
public class YearIncomeChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<NativeMISMonthIncome> years = new ArrayList<NativeMISMonthIncome>();
    private int[] colors = {0xFFFFAF00, 0xFF7A50A4, 0xFFE64D3E, 0xFF00C1BA, 0xFFA9C413};
    private int mode = 0;
    private int selectBarItem = -1;

    public YearIncomeChartView(Context context) {
        super(context);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<NativeMISMonthIncome> data, int[] yearColors, int mode) {
        years = data == null ? new ArrayList<NativeMISMonthIncome>() : new ArrayList<NativeMISMonthIncome>(data);
        if (yearColors != null && yearColors.length > 0) {
            colors = yearColors;
        }
        this.mode = mode;
        invalidate();
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    /** The year index (newest 0) of the bar under the event, or -1 when none is hit. */
    public int getTouchedBarIndex(MotionEvent event) {
        if (years.isEmpty() || getWidth() == 0) {
            return -1;
        }
        float slot = getWidth() / 12f;
        // The touch becomes its offset inside its month slot minus the 10% left margin, divided by
        // one bar's width; which month was touched is not used. On 1200 px with 2 years (slot 100,
        // bars 40): x 355 gives 45 and index 1, while x 305 gives -5, floor -1, no hit.
        float inSlot = event.getX() % slot - slot * 0.1f;
        int index = (int) Math.floor(inSlot / (slot * 0.8f / years.size()));
        return index < 0 || index >= years.size() ? -1 : index;
    }

    private static int month(NativeMISMonthIncomeItem item) {
        try {
            // Reads the month from characters 5 and 6 of the date, so the date needs a four-digit
            // year and one separator before a two-digit month. A null, short or non-numeric date
            // gives 0, which onDraw skips.
            return Integer.parseInt(item.date.substring(5, 7));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (years.isEmpty()) {
            return;
        }
        // One max across all years puts every year on the same scale; a max of 0 draws every bar
        // flat.
        float max = 0f;
        for (NativeMISMonthIncome year : years) {
            for (NativeMISMonthIncomeItem item : year.items) {
                max = Math.max(max, PeriodChartView.toFloat(mode == 0 ? item.income : item.total_income));
            }
        }
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float slot = getWidth() / 12f;
        float barWidth = slot * 0.8f / years.size();
        paint.setStyle(Paint.Style.FILL);
        for (int y = 0; y < years.size(); y++) {
            int color = colors[y % colors.length];
            // While some year is selected, every other year keeps its RGB but gets alpha 0x60,
            // about 38% opacity; with no selection every year is drawn at full colour.
            paint.setColor(selectBarItem < 0 || selectBarItem == y ? color : (color & 0x00FFFFFF) | 0x60000000);
            for (NativeMISMonthIncomeItem item : years.get(y).items) {
                int m = month(item);
                if (m < 1 || m > 12) {
                    continue;
                }
                float value = PeriodChartView.toFloat(mode == 0 ? item.income : item.total_income);
                float h = max <= 0f ? 0f : value / max * chartHeight * 0.9f;
                // Year y's bar for month m sits at the start of the month's slot, plus a 10%
                // margin, plus y bar widths, so the years share the middle 80% of the slot in list
                // order.
                float left = (m - 1) * slot + slot * 0.1f + y * barWidth;
                canvas.drawRect(left, chartHeight - h, left + barWidth, chartHeight, paint);
            }
        }
        paint.setColor(0xFFE1E1E1);
        for (int m = 1; m <= 12; m += 1) {
            // Month number m is centred under its slot at (m - 0.5) slot widths.
            canvas.drawText(String.valueOf(m), (m - 0.5f) * slot, getHeight() - paint.descent(), paint);
        }
    }
}
