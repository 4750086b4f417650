/*
 * Draws a direction marker scaled to the view's current size rather than showing an image.
 * setUpDownType stores the direction, sets it as the content description and invalidates; onDraw
 * then rebuilds the shape from width and height, reusing one Paint and one Path.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The small arrow beside a price: a red triangle pointing up for a rise, a green one pointing
 * down for a fall, and a grey bar when the price is unchanged.
 */
public class UpDownImage extends ImageView {

    public enum UpDownType {
        UP, DOWN, BALANCE
    }

    private UpDownType type = UpDownType.BALANCE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public UpDownImage(Context context) {
        super(context);
    }

    public UpDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpDownImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpDownType(UpDownType type) {
        // Null becomes BALANCE, so the switch in onDraw never receives null, which would throw.
        this.type = type == null ? UpDownType.BALANCE : type;
        setContentDescription(this.type.name());
        invalidate();
    }

    public UpDownType getUpDownType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, so nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The shared Path still holds the last triangle; without the reset, shapes would pile up.
        path.reset();
        switch (type) {
            case UP:
                paint.setColor(0xFFFF3B30);
                // Points are fractions of the size: in a 20x20 view the apex is at (10,4) and the
                // base runs from (17,16) to (3,16).
                path.moveTo(w / 2f, h * 0.2f);
                path.lineTo(w * 0.85f, h * 0.8f);
                path.lineTo(w * 0.15f, h * 0.8f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case DOWN:
                paint.setColor(0xFF34C759);
                path.moveTo(w * 0.15f, h * 0.2f);
                path.lineTo(w * 0.85f, h * 0.2f);
                path.lineTo(w / 2f, h * 0.8f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            default:
                paint.setColor(0xFF9E9E9E);
                // The bar covers the middle 60% of the width and 10% of the height.
                canvas.drawRect(w * 0.2f, h * 0.45f, w * 0.8f, h * 0.55f, paint);
                break;
        }
    }
}
