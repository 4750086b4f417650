package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar over a background: the bar fills the part [from, to] (fractions 0..1) of the
 * width inside the paddings, in the bar colour; the rest shows the background colour.
 */
public class PercentBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barColor;
    private int backgroundColor;
    private float from;
    private float to;
    private int paddingTopBottom;
    private int paddingLeftRight;

    public PercentBar(Context context) {
        super(context);
    }

    public PercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPaddingTopBottom(int padding) {
        paddingTopBottom = padding;
    }

    public void setPaddingLeftRight(int padding) {
        paddingLeftRight = padding;
    }

    /** Bar colour and background colour (0 draws nothing). */
    public void setColors(int barColor, int backgroundColor) {
        this.barColor = barColor;
        this.backgroundColor = backgroundColor;
    }

    /** The filled part as fractions of the width, clamped to 0..1. */
    public void setRange(float from, float to) {
        this.from = Math.max(0f, Math.min(1f, from));
        this.to = Math.max(this.from, Math.min(1f, to));
    }

    public float getRangeStart() {
        return from;
    }

    public float getRangeEnd() {
        return to;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = paddingLeftRight;
        float right = getWidth() - paddingLeftRight;
        float top = paddingTopBottom;
        float bottom = getHeight() - paddingTopBottom;
        if (right <= left || bottom <= top) {
            return;
        }
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (barColor != 0 && to > from) {
            float width = right - left;
            paint.setColor(barColor);
            canvas.drawRect(left + width * from, top, left + width * to, bottom, paint);
        }
    }
}
