/*
 * Draws one row's data columns itself. onMeasure sizes the view to the sum of the column widths
 * and to columnHeight, or twice the text size when that is unset. onDraw first fills a highlight
 * when the OptionRow is clicked or highlighted, then draws each column aligned within its position
 * and width. Column i reads contentValues[i + 1] and colors[i + 1]. The width and height setters
 * request layout; the other setters only store values and take effect on the next draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.widget.object.OptionRow;

/**
 * The data columns of one warrant list row, drawn side by side: column i shows
 * contentValues[i + 1] (contentValues[0] is the product name, shown beside the columns) in the
 * row's colour for it, at the column's position and width. A tapped row is drawn on a highlight.
 */
public class StockWarrantTextView extends View {

    private static final int CLICKED_BACKGROUND = 0xFF2B3136;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private int[] columnWidths = new int[0];
    private int[] columnPositions = new int[0];
    /**
     * When 0 or less, onMeasure uses twice the text size instead.
     */
    private int columnHeight;
    /**
     * Only the horizontal bits are used; the default is right-aligned.
     */
    private int gravity = Gravity.RIGHT;
    private String[] contentValues = new String[0];
    private OptionRow productRow;
    private int productCount;

    public StockWarrantTextView(Context context) {
        super(context);
        init();
    }

    public StockWarrantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StockWarrantTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        // 18 dp converted to pixels.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(CLICKED_BACKGROUND);
    }

    public void setColumnWidth(int[] widths) {
        this.columnWidths = widths == null ? new int[0] : widths;
        // Width is measured as the sum of these widths, so the view needs a new layout.
        requestLayout();
    }

    public void setColumnPosition(int[] positions) {
        this.columnPositions = positions == null ? new int[0] : positions;
    }

    public void setColumnHeight(int height) {
        this.columnHeight = height;
        requestLayout();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setContentValues(String[] values) {
        this.contentValues = values == null ? new String[0] : values;
    }

    public void setProductRow(OptionRow row) {
        this.productRow = row;
    }

    /** The number of data columns drawn. */
    public void setProductCount(int count) {
        this.productCount = count;
    }

    /** The text of data column i ("" beyond the values). */
    public String getColumnText(int column) {
        int index = column + 1;
        // For example, column 0 reads contentValues[1]; a missing or null value gives "".
        return index < contentValues.length && contentValues[index] != null ? contentValues[index] : "";
    }

    private int totalWidth() {
        int total = 0;
        for (int w : columnWidths) {
            total += w;
        }
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 the text size is 36 px, giving a height of 72.
        int height = columnHeight > 0 ? columnHeight : (int) (textPaint.getTextSize() * 2);
        // resolveSize lets the parent's measure spec cap or override these sizes.
        setMeasuredDimension(resolveSize(totalWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (productRow != null && (productRow.rowClicked || productRow.highlighted)) {
            canvas.drawRect(0, 0, getWidth(), height, backgroundPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the font box vertically, since top is negative and bottom positive: with height
        // 72, top -33 and bottom 9 the baseline is (72 - 9 + 33) / 2 = 48.
        float baseline = (height - fm.bottom - fm.top) / 2f;
        // Bounding by both arrays keeps columnPositions[i] and columnWidths[i] in range even when
        // productCount is larger.
        int count = Math.min(productCount, Math.min(columnWidths.length, columnPositions.length));
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            String text = getColumnText(i);
            int color = Color.WHITE;
            // A missing colour entry, or one equal to 0, leaves the text white.
            if (productRow != null && i + 1 < productRow.colors.length && productRow.colors[i + 1] != 0) {
                color = productRow.colors[i + 1];
            }
            textPaint.setColor(color);
            float w = textPaint.measureText(text);
            int left = columnPositions[i];
            float x;
            // The mask drops the vertical bits, so combined gravities still match.
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = left + pad;
            } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                // Centred text uses no padding.
                x = left + (columnWidths[i] - w) / 2f;
            } else {
                // For example, with left 100, width 80, pad 8 and text width 30, x = 142, so the
                // text ends 8 px inside the column's right edge.
                x = left + columnWidths[i] - pad - w;
            }
            canvas.drawText(text, x, baseline, textPaint);
        }
    }
}
