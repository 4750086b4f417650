/*
 * Builds a square sort-arrow View for list title columns, drawing one or two filled triangles
 * whose choice and colour depend on direction.
 */
package com.drateto.function.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Small drawn icons of the lists' titles. */
public final class IconUtil {

    private IconUtil() {
    }

    /**
     * The sort arrow of a title column, size pixels square: direction 2 points down (sorted
     * descending), 1 up (ascending), 0 both (not sorted by this column, drawn grey).
     */
    public static View createArrowIcon(Context context, final int direction, final int size) {
        View view = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Ignores the measure specs from the parent, so the icon is always exactly size by
                // size pixels.
                setMeasuredDimension(size, size);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                float w = getWidth();
                float h = getHeight();
                paint.setColor(direction == 0 ? Color.GRAY : Color.WHITE);
                // Direction 0 draws both triangles; a value other than 0, 1 or 2 draws neither.
                if (direction == 1 || direction == 0) {
                    Path up = new Path();
                    // Points are fractions of the view, so for size 20 the apex is (10,2) and the
                    // base runs from (4,9) to (16,9).
                    up.moveTo(w / 2f, h * 0.1f);
                    up.lineTo(w * 0.8f, h * 0.45f);
                    up.lineTo(w * 0.2f, h * 0.45f);
                    up.close();
                    canvas.drawPath(up, paint);
                }
                if (direction == 2 || direction == 0) {
                    // Mirrors the up triangle, leaving a gap between 0.45h and 0.55h when both are
                    // drawn.
                    Path down = new Path();
                    down.moveTo(w / 2f, h * 0.9f);
                    down.lineTo(w * 0.8f, h * 0.55f);
                    down.lineTo(w * 0.2f, h * 0.55f);
                    down.close();
                    canvas.drawPath(down, paint);
                }
            }
        };
        // Any direction other than 1 or 2 is described as "none".
        view.setContentDescription(direction == 2 ? "down" : direction == 1 ? "up" : "none");
        return view;
    }
}
