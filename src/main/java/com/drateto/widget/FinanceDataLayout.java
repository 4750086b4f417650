package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * The scrolling data columns of a list row or of its header. The page moves every row and the
 * header together with scrollTo/scrollBy; after a fling the layout follows the shared scroller
 * until it stops.
 */
public class FinanceDataLayout extends LinearLayout {

    protected static float screenWidth;
    protected static float screenHeight;
    protected static float screenRatio = 1f;

    private androidx.core.widget.i scroller;
    private boolean isTitle;

    public FinanceDataLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FinanceDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setScreenInfo(Context context, float width, float ratio) {
        screenWidth = width;
        screenRatio = ratio <= 0f ? 1f : ratio;
    }

    public static void initScreenSize(Context context, float width, float height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** The scroller shared by the header and the rows of one list. */
    public void setScroller(androidx.core.widget.i scroller) {
        this.scroller = scroller;
    }

    public androidx.core.widget.i getScroller() {
        return scroller;
    }

    public void setIsTitle(boolean title) {
        isTitle = title;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void initLayout() {
        int dp = isTitle ? FinanceRowLayout.TITLE_HEIGHT_DP : FinanceRowLayout.ROW_HEIGHT_DP;
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    public void setup() {
        initLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.b()) {
            scrollTo(Math.max(0, scroller.f()), 0);
            postInvalidate();
        }
    }

    /** Same as initScreenSize. */
    public static void setScreenSize(Context context, float width, float height) {
        initScreenSize(context, width, height);
    }

    private boolean crossExchange;

    /** The layout holds the cross-exchange table's column titles (no per-cell quote views). */
    public void setIsCrossExchange(boolean crossExchange) {
        this.crossExchange = crossExchange;
    }

    public boolean isCrossExchange() {
        return crossExchange;
    }
}
