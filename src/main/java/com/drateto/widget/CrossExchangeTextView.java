/*
 * Paints one row of numbers in equal columns itself; super.onDraw is not called, so TextView's own
 * text is never drawn. onDraw fills the FinanceRow's background, highlights at most one column,
 * then draws each value right-aligned near its column's right edge. The row, values and count are
 * set from outside before drawing, and columnAt maps a touch x back onto the same columns.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drateto.widget.object.FinanceRow;

/**
 * The data cells of one cross-exchange row, drawn side by side in productCount equal columns:
 * the row's background (selected colour when the row is selected), the selected column or the
 * tapped cell highlighted, each value right-aligned in the row's text colour.
 */
public class CrossExchangeTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] values = new String[0];
    private FinanceRow row;
    private int productCount = 1;

    public CrossExchangeTextView(Context context) {
        super(context);
    }

    public CrossExchangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossExchangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentValues(String[] values) {
        this.values = values == null ? new String[0] : values;
    }

    public void setProductRow(FinanceRow row) {
        this.row = row;
    }

    public void setProductCount(int count) {
        // Clamped to at least 1, so the column-width divisions here and in onDraw never divide by
        // zero.
        productCount = Math.max(1, count);
    }

    /** The column under x (in this view's coordinates). */
    public int columnAt(float x) {
        float width = (float) getWidth() / productCount;
        // For example, width 300 with 3 products gives columns of 100, and x 250 gives column 2;
        // before the view has a width the result is -1.
        return width <= 0 ? -1 : (int) (x / width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float column = (float) width / productCount;
        if (row != null) {
            paint.setColor(row.rowSelected ? row.selectedBackgroundColor : row.backgroundColor);
            canvas.drawRect(0, 0, width, height, paint);
            int highlighted = -1;
            // A selected column wins over a touched cell; the touched cell's column comes from
            // touchX in the same way as columnAt computes it.
            if (row.columnSelected && row.selectedColumn >= 0) {
                highlighted = row.selectedColumn;
            } else if (row.cellSelected && row.touchX >= 0) {
                highlighted = (int) (row.touchX / column);
            }
            if (highlighted >= 0 && highlighted < productCount) {
                // When the focus colour equals the background it would not show, so a fixed colour
                // is used instead.
                paint.setColor(row.focusBackgroundColor == row.backgroundColor
                        ? 0xFF0A4A5A : row.focusBackgroundColor);
                canvas.drawRect(highlighted * column, 0, (highlighted + 1) * column, height, paint);
            }
        }
        // A textColor of 0 counts as unset and falls back to the view's current text colour.
        paint.setColor(row != null && row.textColor != 0 ? row.textColor : getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so e.g. ascent -20 and descent 6 put
        // the baseline 7 px below the middle.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        float pad = column * 0.08f;
        for (int i = 0; i < values.length && i < productCount; i++) {
            String value = values[i] == null ? "--" : values[i];
            // Each right edge sits 8% of a column inside it, e.g. a column of 100 puts the first
            // value's right end at 92; a null value shows "--", and values beyond productCount are
            // not drawn.
            canvas.drawText(value, (i + 1) * column - pad, baseline, paint);
        }
    }
}
