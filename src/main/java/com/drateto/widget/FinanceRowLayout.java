package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.core.widget.ScrollerCompat;

/**
 * A row of the quote lists and setting pages. Its kind sets its background: a title row
 * (setIsTitle) has the darker title colour, a row of the easy (V2) pages (setIsStockV2) the easy
 * section colour; any other row is left as the layout draws it.
 */
public class FinanceRowLayout extends LinearLayout {

    public static final int TITLE_COLOR = 0xFF2B3136;
    public static final int STOCK_V2_COLOR = 0xFF1A2125;

    private boolean title = false;
    private boolean stockV2 = false;

    public FinanceRowLayout(Context context) {
        super(context);
    }

    public FinanceRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTitle(boolean isTitle) {
        title = isTitle;
        applyKind();
    }

    public boolean isTitle() {
        return title;
    }

    public void setIsStockV2(boolean isStockV2) {
        stockV2 = isStockV2;
        applyKind();
    }

    public boolean isStockV2() {
        return stockV2;
    }

    private void applyKind() {
        if (title) {
            setBackgroundColor(TITLE_COLOR);
        } else if (stockV2) {
            setBackgroundColor(STOCK_V2_COLOR);
        }
    }

    // ---------------------------------------------------------------- screen size

    /** Row heights in dp: a title row is shorter than a data row. */
    public static final int TITLE_HEIGHT_DP = 30;
    public static final int ROW_HEIGHT_DP = 48;

    /** Screen width and height (or width ratio) in pixels, set by the page before inflating. */
    protected static float screenWidth;
    protected static float screenHeight;
    protected static float screenRatio = 1f;

    /** Screen width and the ratio of this screen to the reference width. */
    public static void setScreenInfo(Context context, float width, float ratio) {
        screenWidth = width;
        screenRatio = ratio <= 0f ? 1f : ratio;
    }

    /** Screen width and height in pixels. */
    public static void initScreenSize(Context context, float width, float height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Applies the row height of a title or data row. */
    public void initLayout() {
        int dp = title ? TITLE_HEIGHT_DP : ROW_HEIGHT_DP;
        setMinimumHeight((int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /** Same as initLayout. */
    public void setup() {
        initLayout();
    }

    /** Same as initLayout (the viewpager list's name). */
    public void setupLayout() {
        initLayout();
    }

    /** Same as initScreenSize. */
    public static void setScreenSize(Context context, float width, float height) {
        initScreenSize(context, width, height);
    }

    // ---------------------------------------------------------------- option tables

    private ScrollerCompat scroller;
    private boolean isOption;
    private boolean v3Version;

    /** The scroller that moves the whole row of an option table with its header. */
    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public ScrollerCompat getScroller() {
        return scroller;
    }

    public void setIsOption(boolean option) {
        isOption = option;
    }

    public boolean isOption() {
        return isOption;
    }

    /** The row is drawn in the look of build 3 (no title background of its own). */
    public void setIsV3Version(boolean v3) {
        v3Version = v3;
        refresh();
    }

    public boolean isV3Version() {
        return v3Version;
    }

    /** Stops a running fling and brings the row back to its start. */
    public void resetScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    /** Same as resetScroll. */
    public void reset() {
        resetScroll();
    }

    /** Applies the row height and background again and redraws the row. */
    public void refresh() {
        initLayout();
        if (v3Version) {
            setBackgroundColor(0);
        }
        invalidate();
    }

    /** Same as initScreenSize. */
    public static void init(Context context, float width, float height) {
        initScreenSize(context, width, height);
    }

    /** Same as initScreenSize. */
    public static void initSize(Context context, float width, float height) {
        initScreenSize(context, width, height);
    }

    /** Same as setScreenSize. */
    public static void applyScale(Context context, float width, float height) {
        setScreenSize(context, width, height);
    }
}
