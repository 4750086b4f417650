package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rating shown as a column of MAX_LEVEL stacked blocks: the lowest {@code level} blocks are
 * filled with the level's colour, the rest are drawn as empty grey blocks.
 */
public class VerticalRatingBar extends View {

    public static final int MAX_LEVEL = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private int levelColor = Color.RED;
    private int emptyColor = 0xFF3A3F44;

    public VerticalRatingBar(Context context) {
        super(context);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows level filled blocks (0..MAX_LEVEL, clamped) in color. */
    public void setLevel(int level, int color) {
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        this.levelColor = color;
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    public int getLevelColor() {
        return levelColor;
    }

    public void setEmptyColor(int color) {
        emptyColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float gap = Math.max(1f, h / 40f);
        float blockH = (h - gap * (MAX_LEVEL - 1)) / MAX_LEVEL;
        float blockW = Math.min(w, blockH * 3f);
        float left = getPaddingLeft() + (w - blockW) / 2f;
        for (int i = 0; i < MAX_LEVEL; i++) {
            // block 0 is the lowest one
            float bottom = getPaddingTop() + h - i * (blockH + gap);
            paint.setColor(i < level ? levelColor : emptyColor);
            canvas.drawRect(left, bottom - blockH, left + blockW, bottom, paint);
        }
    }
}
