package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import androidx.core.widget.ScrollerCompat;

/**
 * The scrolling data columns of a list row or of its header. The page moves every row and the
 * header together with scrollTo/scrollBy; after a fling the layout follows the shared scroller
 * until it stops.
 */
public class FinanceDataLayout extends LinearLayout {

    protected static float screenWidth;
    protected static float screenHeight;
    protected static float screenRatio = 1f;

    private ScrollerCompat scroller;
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
    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public ScrollerCompat getScroller() {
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

    /** Same as initLayout (the viewpager list's name). */
    public void setupLayout() {
        initLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            if (isOption) {
                // option tables: the scroller runs over 0..totalRowWidth; a row's call side sits
                // mirrored, at 0 when its header is at the far end next to the strike
                int x = Math.max(0, Math.min(scroller.getCurrX(), totalRowWidth));
                scrollTo(isLeft && !isTitle ? x - totalRowWidth : x, 0);
            } else {
                scrollTo(Math.max(0, scroller.getCurrX()), 0);
            }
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

    // ---------------------------------------------------------------- option tables

    private boolean isOption;
    private boolean isLeft;
    private int totalRowWidth;

    /** The width of the columns that can scroll in: the scroll range of this layout. */
    public void setTotalRowWidth(int width) {
        totalRowWidth = Math.max(0, width);
    }

    public int getTotalRowWidth() {
        return totalRowWidth;
    }

    /** The layout belongs to an option table (call and put sides scroll mirrored). */
    public void setIsOption(boolean option) {
        isOption = option;
    }

    public boolean isOption() {
        return isOption;
    }

    /** The layout holds the call (left) side of an option table. */
    public void setIsLeft(boolean left) {
        isLeft = left;
    }

    /** Same as setIsLeft. */
    public void setLeftSide(boolean left) {
        setIsLeft(left);
    }

    public boolean isLeft() {
        return isLeft;
    }

    /** Stops a running fling and brings the columns back to their start. */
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

    /** Sets the row height and starts the columns at their start. */
    public void setupScroll() {
        initLayout();
        resetScroll();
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
