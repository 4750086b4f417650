/*
 * Keeps the size last set, in pixels, as its largest size. After each layout it measures the text
 * with a copy of the view's paint and steps the size down one pixel at a time until the text fits
 * the width inside the padding or the size reaches half the largest size.
 */
package com.drateto.securities.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size (down to half of the size set) until the text fits
 * the view's width.
 */
public class AutoResizeTextView extends TextView {

    private float maxSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so maxSize is in pixels whatever unit was passed.
        maxSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit(right - left - getPaddingLeft() - getPaddingRight());
    }

    private void fit(int width) {
        if (width <= 0 || getText() == null) {
            return;
        }
        String text = getText().toString();
        // Measuring works on a copy so the paint used for drawing is not resized by the trial
        // sizes.
        Paint paint = new Paint(getPaint());
        float size = maxSize;
        paint.setTextSize(size);
        // Each pass starts again from maxSize, so text that gets shorter grows back. Example: with
        // maxSize 40 the loop stops at 20 at the lowest, even if the text still overflows.
        while (size > maxSize / 2 && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // Calls super so that maxSize is not overwritten. Because setting a size lays the view
            // out again, the check above ends the cycle once the size is settled.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
