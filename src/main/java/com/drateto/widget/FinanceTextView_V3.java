package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a finance table's data columns: each value of the column list drawn right-aligned in
 * its own cell of columnWidth; a negative value in green, a positive signed one in red.
 */
public class FinanceTextView_V3 extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int columnWidth = 100;
    protected List<String> values = new ArrayList<String>();

    public FinanceTextView_V3(Context context) {
        super(context);
        init();
    }

    public FinanceTextView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setColumnWidth(int width) {
        columnWidth = width;
        requestLayout();
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /** The values shown, one per column, left to right. */
    public void setColumn(List<String> column) {
        values = column == null ? new ArrayList<String>() : new ArrayList<String>(column);
        requestLayout();
        invalidate();
    }

    public List<String> getColumn() {
        return values;
    }

    /** The texts shown, joined by spaces (what a reader of the row sees). */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(columnWidth * values.size(), getSuggestedMinimumWidth());
        int height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? (int) (paint.getTextSize() * 2) : View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** The colour of a value: green below zero, red for a "+" sign, white otherwise. */
    public static int colorOf(String value) {
        if (value == null || value.length() == 0) {
            return Color.WHITE;
        }
        if (value.startsWith("-")) {
            return 0xFF00C000;
        }
        if (value.startsWith("+")) {
            return 0xFFFF3030;
        }
        return Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        int pad = columnWidth / 10;
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i) == null ? "" : values.get(i);
            paint.setColor(colorOf(v));
            canvas.drawText(v, (i + 1) * columnWidth - pad, y, paint);
        }
    }
}
