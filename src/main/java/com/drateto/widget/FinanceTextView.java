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
}
