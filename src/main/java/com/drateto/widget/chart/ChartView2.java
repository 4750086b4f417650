/*
 * Draws one bar per row of a string table, scaled so the largest share (column 3) reaches 90% of
 * the height above a strip of labels. setdata replaces the rows and drops a selection that no
 * longer fits. getTouchIndex maps an x position to a row through equal-width slots without
 * selecting it, and setSelectItem chooses which bar gets a white frame on the next draw.
 */
package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shareholding distribution as bars: one bar per row of the table (holding level, holders,
 * lots, share %), its height the share (column 3), the level under it; the selected row is
 * framed.
 */
public class ChartView2 extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[][] rows = new String[0][];
    /**
     * -1 means no bar is framed.
     */
    private int selectItem = -1;

    public ChartView2(Context context) {
        super(context);
        paint.setTextSize(9 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Strips "%" and thousands commas before parsing, so " 12.5% " gives 12.5; rows shorter than
     * four columns, unparseable text and negative values count as 0.
     */
    private static float share(String[] row) {
        if (row == null || row.length < 4) {
            return 0f;
        }
        try {
            return Math.max(0f, Float.parseFloat(row[3].trim().replace("%", "").replace(",", "")));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public void setdata(String[][] data) {
        // The array is kept as given, so later changes to it show on the next draw.
        rows = data == null ? new String[0][] : data;
        if (selectItem >= rows.length) {
            selectItem = -1;
        }
        invalidate();
    }

    public void setSelectItem(int index) {
        selectItem = index;
        invalidate();
    }

    /** The row under the event, or -1 when none is hit. */
    public int getTouchIndex(MotionEvent event) {
        if (rows.length == 0 || getWidth() == 0) {
            return -1;
        }
        // With a width of 300 and 5 rows each slot is 60 wide, so x=130 gives row 2.
        int index = (int) (event.getX() / (getWidth() / (float) rows.length));
        return index < 0 || index >= rows.length ? -1 : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows.length == 0) {
            return;
        }
        // Starting at 0 means all-zero shares leave max at 0, and the guard below then draws every
        // bar flat.
        float max = 0f;
        for (String[] row : rows) {
            max = Math.max(max, share(row));
        }
        // The bottom strip, 1.5 text sizes tall, holds the labels, and bars grow upward from its
        // top edge.
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float slot = getWidth() / (float) rows.length;
        for (int i = 0; i < rows.length; i++) {
            // Each bar is inset 15% of its slot on both sides.
            float left = i * slot + slot * 0.15f;
            float right = (i + 1) * slot - slot * 0.15f;
            // A share of 20 with max 40 and chartHeight 200 gives 20/40*200*0.9 = 90 px.
            float h = max <= 0f ? 0f : share(rows[i]) / max * chartHeight * 0.9f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF0C8BCF);
            canvas.drawRect(left, chartHeight - h, right, chartHeight, paint);
            if (i == selectItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, chartHeight - h, right, chartHeight, paint);
            }
            // The label is column 0; null or empty rows get no label.
            if (rows[i] != null && rows[i].length > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE1E1E1);
                canvas.drawText(rows[i][0], (left + right) / 2f, getHeight() - paint.descent(), paint);
            }
        }
    }
}
