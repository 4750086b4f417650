package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text cell of the finance lists. Its text size follows the screen: pages set the screen size
 * (setScreenSize / applyScale) before their rows are built, and a cell's size is its base size
 * scaled by the screen's width against a 360 dp wide screen.
 */
public class FinanceTextView extends TextView {

    public static final float BASE_TEXT_SIZE_SP = 15f;

    protected static float screenWidth;
    protected static float screenHeight;

    public FinanceTextView(Context context) {
        super(context);
        applyTextSize();
    }

    public FinanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextSize();
    }

    /** Screen width and height in pixels. */
    public static void setScreenSize(Context context, float width, float height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Same as setScreenSize. */
    public static void applyScale(Context context, float width, float height) {
        setScreenSize(context, width, height);
    }

    private void applyTextSize() {
        float density = getResources().getDisplayMetrics().density;
        float scale = screenWidth <= 0f ? 1f : Math.max(0.75f, Math.min(1.5f, screenWidth / density / 360f));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP * scale);
    }

    // ---------------------------------------------------------------- viewpager list (data cells)

    /** The columns a page of the viewpager list shows. */
    public static final int COLUMNS_PER_PAGE = 3;

    private com.drateto.variable.object.STKItem item;
    private String[] columnKeys;
    private String[] stkCodes;
    private int pageIndex;
    private int columnWidth;
    private int totalAnimationTime = 1500;
    private int animationLineHeight = 2;
    private boolean specialMode;
    private boolean viewPagerMode;
    /** When each "code_key" cell last changed (markChanged), for its underline. */
    private final java.util.HashMap<String, Long> changedAt = new java.util.HashMap<String, Long>();
    private final android.graphics.Paint cellPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** The item whose fields the cells show. */
    public void setStkItem(com.drateto.variable.object.STKItem item) {
        this.item = item;
        invalidate();
    }

    /** The page of columns shown: columns COLUMNS_PER_PAGE * page onwards. */
    public void setPageIndex(int page) {
        this.pageIndex = Math.max(0, page);
        invalidate();
    }

    public void setColumnKey(String[] keys) {
        this.columnKeys = keys;
        invalidate();
    }

    public void setColumnWidth(int width) {
        this.columnWidth = width;
        invalidate();
    }

    /** The codes of the list's rows (a changed cell is marked by its row's code). */
    public void setStkCode(String[] codes) {
        this.stkCodes = codes;
    }

    /** How long (ms) a changed cell keeps its underline. */
    public void setTotalAnimationTime(int ms) {
        this.totalAnimationTime = ms;
    }

    /** The underline's thickness (dp) under a changed cell. */
    public void setAnimationLineHeight(int dp) {
        this.animationLineHeight = dp;
    }

    /** Columns spread over the whole width instead of columnWidth each (the cross-exchange rows). */
    public void setUsingSpecialMode(boolean special) {
        this.specialMode = special;
        invalidate();
    }

    /** The cells draw their page of columns themselves (their text is not the TextView's). */
    public void setIsViewPagerMode(boolean pagerMode) {
        this.viewPagerMode = pagerMode;
        invalidate();
    }

    /** The cell of code's column key changed: it is underlined for the animation time. */
    public void markChanged(String code, String key) {
        changedAt.put(code + "_" + key, System.currentTimeMillis());
        postInvalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (!viewPagerMode || columnKeys == null || item == null) {
            super.onDraw(canvas);
            return;
        }
        int from = pageIndex * COLUMNS_PER_PAGE;
        int count = Math.max(0, Math.min(COLUMNS_PER_PAGE, columnKeys.length - from));
        if (count == 0) {
            return;
        }
        float width = specialMode || columnWidth <= 0 ? getWidth() / (float) count : columnWidth;
        cellPaint.setTextSize(getTextSize());
        cellPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        android.graphics.Paint.FontMetrics fm = cellPaint.getFontMetrics();
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2f;
        float line = animationLineHeight * getResources().getDisplayMetrics().density;
        long now = System.currentTimeMillis();
        boolean animating = false;
        for (int i = 0; i < count; i++) {
            String key = columnKeys[from + i];
            String value = com.drateto.variable.utility.StockItemUtil.getValue(item, key);
            cellPaint.setColor(colorOf(value));
            float right = (i + 1) * width - getPaddingRight();
            canvas.drawText(value == null || value.length() == 0 ? "--" : value, right, baseline, cellPaint);
            Long changed = changedAt.get(item.code + "_" + key);
            if (changed != null && now - changed < totalAnimationTime) {
                canvas.drawRect(i * width, getHeight() - line, (i + 1) * width, getHeight(), cellPaint);
                animating = true;
            }
        }
        if (animating) {
            postInvalidateDelayed(totalAnimationTime / 6);
        }
    }

    /** Red for a rise, green for a fall, the view's text colour otherwise. */
    private int colorOf(String value) {
        if (value != null && value.startsWith("+")) {
            return 0xFFFF3030;
        }
        if (value != null && value.startsWith("-")) {
            return 0xFF00B050;
        }
        return getCurrentTextColor();
    }
}
