/*
 * Lays out an investment-calculator row as a grid of fixed-size cells on top of a TextView. The
 * setters store the cell geometry, keys, values and style. setContentValues also sets the
 * TextView's own text. onMeasure and onDraw use the cell grid only once the geometry is set;
 * otherwise the plain TextView measures and draws the joined text. Each cell takes its text from
 * the front of the content values and its colour key from the end of the column keys.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.drateto.variable.object.ProductCellStyle;

/**
 * The data cells of one investment-calculator row, drawn side by side in columns of one width:
 * the last productCount column keys, each with its text from the content values and its colour
 * from the row's ProductCellStyle. Flag 0 marks an open-position row and 1 a closed record. The
 * view's text is the cells joined by a space, so the row reads as what it shows.
 */
public class InvestCalculatingTextView extends TextView {

    private int columnWidth;
    private int columnHeight;
    private String[] columnKeys = new String[0];
    private String[] contentValues = new String[0];
    private ProductCellStyle productRow;
    /**
     * Number of data cells: it sets the measured width and how many trailing keys pair with the
     * values.
     */
    private int productCount;
    private int flag;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InvestCalculatingTextView(Context context) {
        super(context);
    }

    public InvestCalculatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvestCalculatingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnWidth(int width) {
        columnWidth = width;
        requestLayout();
    }

    public void setColumnHeight(int height) {
        columnHeight = height;
        requestLayout();
    }

    public void setColumnKey(String[] keys) {
        // No redraw is requested here, so new keys only show at the next draw.
        columnKeys = keys == null ? new String[0] : keys;
    }

    public void setContentValues(String[] values) {
        contentValues = values == null ? new String[0] : values;
        // A null value joins as empty, so {"1.2", null, "-3"} gives "1.2  -3", with two spaces.
        StringBuilder text = new StringBuilder();
        for (String value : contentValues) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(value == null ? "" : value);
        }
        setText(text.toString());
    }

    public String[] getContentValues() {
        return contentValues;
    }

    public void setProductRow(ProductCellStyle style) {
        productRow = style;
        invalidate();
    }

    public void setProductCount(int count) {
        productCount = count;
        requestLayout();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /** The column key of data cell index, counted from the end of the keys. */
    String keyOf(int index) {
        // With 5 keys and productCount 3, index 0 maps to key 2. When productCount exceeds the key
        // count, k goes negative and the result is null.
        int k = columnKeys.length - productCount + index;
        return k >= 0 && k < columnKeys.length ? columnKeys[k] : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All three sizes must be positive; for example, 120 x 3 columns gives a measured width of
        // 360 at columnHeight.
        if (columnWidth > 0 && productCount > 0 && columnHeight > 0) {
            setMeasuredDimension(columnWidth * productCount, columnHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a column width, the TextView draws its joined text instead of the cells.
        if (columnWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        int height = getHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the font's full top-to-bottom box vertically; fm.top is negative, so it raises
        // the baseline.
        float baseline = (height - fm.bottom - fm.top) / 2f;
        // A 200 px column gets a 10 px inset from its aligned edge.
        int padding = columnWidth / 20;
        int horizontal = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Values past productCount are not drawn; with fewer values, the trailing cells stay
        // empty.
        for (int i = 0; i < productCount && i < contentValues.length; i++) {
            String text = contentValues[i] == null ? "" : contentValues[i];
            paint.setColor(productRow == null ? getCurrentTextColor() : productRow.colorOf(keyOf(i)));
            float textWidth = paint.measureText(text);
            float left = i * columnWidth;
            float x;
            if (horizontal == Gravity.RIGHT) {
                x = left + columnWidth - padding - textWidth;
            } else if (horizontal == Gravity.LEFT) {
                x = left + padding;
            } else {
                x = left + (columnWidth - textWidth) / 2f;
            }
            canvas.drawText(text, x, baseline, paint);
        }
    }
}
