package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StockItemUtil;

/**
 * One side (call or put) of a row of an option T table: the item's fields drawn in fixed-width
 * columns, one per column key. A field that a push just changed is drawn on a highlight that
 * fades out over the total animation time, step by step as the page hands in the elapsed time.
 * The view is tagged with its option code so that pushes find it.
 */
public class OptionTFrameRowView extends View {

    private static final int HIGHLIGHT = 0xFF3A4A55;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    private STKItem stkItem;
    private String[] columnKeys = new String[0];
    private String[] callCodes = new String[0];
    private int columnWidth = 100;
    private int columnHeight = 0;
    private int gravity = Gravity.RIGHT;
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;
    private int totalAnimationTime = 1500;
    /** key -> key of the fields that changed with the last push */
    private Bundle updateKeys = new Bundle();
    /** code -> elapsed time since the push, in ms */
    private Bundle updateTime;

    public OptionTFrameRowView(Context context) {
        super(context);
        init();
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36);
    }

    public void setStkItem(STKItem item) {
        this.stkItem = item;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    public void setColumnKey(String[] keys) {
        this.columnKeys = keys == null ? new String[0] : keys;
        requestLayout();
    }

    public String[] getColumnKey() {
        return columnKeys;
    }

    /** The option codes of this side, in row order. */
    public void setCallCodes(String[] codes) {
        this.callCodes = codes == null ? new String[0] : codes;
    }

    public String[] getCallCodes() {
        return callCodes;
    }

    public void setColumnWidth(int width) {
        this.columnWidth = width;
        requestLayout();
    }

    public void setColumnHeight(int height) {
        this.columnHeight = height;
        requestLayout();
    }

    public void setFontSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setTextPadding(int horizontal, int vertical) {
        this.paddingHorizontal = horizontal;
        this.paddingVertical = vertical;
    }

    /** The horizontal padding of each column's text. */
    public void setPadding(int horizontal) {
        this.paddingHorizontal = horizontal;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTotalAnimationTime(int millis) {
        this.totalAnimationTime = millis;
    }

    /** The fields (as keys of the bundle) that the last push changed. */
    public void setUpdateColumnKey(Bundle keys) {
        this.updateKeys = keys == null ? new Bundle() : keys;
    }

    /** The elapsed time since the push, under the row's code. */
    public void setUpdateTime(Bundle time) {
        this.updateTime = time;
    }

    /** Elapsed ms of the current highlight, or -1 when there is none. */
    int elapsed() {
        if (updateTime == null || getTag() == null) {
            return -1;
        }
        String code = getTag().toString();
        return updateTime.containsKey(code) ? updateTime.getInt(code) : -1;
    }

    /** The text of a column: the item's field for the key, "--" when it has none. */
    public String getColumnText(int column) {
        if (stkItem == null || column < 0 || column >= columnKeys.length) {
            return "--";
        }
        String value = StockItemUtil.getValue(stkItem, columnKeys[column]);
        return value == null || value.length() == 0 ? "--" : value;
    }

    /** The colour of a column's text: red above yesterday's close, green below. */
    int columnColor(int column) {
        if (stkItem == null || stkItem.yClose == null) {
            return Color.WHITE;
        }
        String key = columnKeys[column];
        if (!"DEAL".equals(key) && !"BUY".equals(key) && !"SELL".equals(key) && !"OPEN".equals(key)
                && !"HI".equals(key) && !"LOW".equals(key) && !"UPDN_PRICE".equals(key) && !"RANGE".equals(key)) {
            return Color.WHITE;
        }
        try {
            double ref = Double.parseDouble(stkItem.yClose);
            double value;
            if ("UPDN_PRICE".equals(key) || "RANGE".equals(key)) {
                value = ref + Double.parseDouble(getColumnText(column).replace("%", ""));
            } else {
                value = Double.parseDouble(getColumnText(column));
            }
            if (value > ref) {
                return Color.RED;
            } else if (value < ref) {
                return Color.GREEN;
            }
            return Color.YELLOW;
        } catch (NumberFormatException e) {
            return Color.WHITE;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = columnWidth * columnKeys.length;
        int height = columnHeight > 0 ? columnHeight : (int) (textPaint.getTextSize() * 1.6f);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int elapsed = elapsed();
        boolean highlighting = elapsed >= 0 && elapsed < totalAnimationTime;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (height - fm.bottom - fm.top) / 2f;
        for (int i = 0; i < columnKeys.length; i++) {
            int left = i * columnWidth;
            if (highlighting && updateKeys.containsKey(columnKeys[i])) {
                int alpha = 255 - 255 * elapsed / Math.max(1, totalAnimationTime);
                backgroundPaint.setColor((HIGHLIGHT & 0x00FFFFFF) | (alpha << 24));
                canvas.drawRect(left, 0, left + columnWidth, height, backgroundPaint);
            }
            String text = getColumnText(i);
            textPaint.setColor(columnColor(i));
            float textWidth = textPaint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = left + paddingHorizontal;
            } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                x = left + (columnWidth - textWidth) / 2f;
            } else {
                x = left + columnWidth - paddingHorizontal - textWidth - paddingVertical;
            }
            canvas.drawText(text, x, baseline, textPaint);
        }
    }
}
