package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A pie of shares (e.g. a stock's holders by class): one slice per value (a percentage, "%" and
 * "," allowed) in the palette's colours, clockwise from twelve o'clock; the selected slice is drawn
 * out of the pie and its name and figure (from the CircleViewInterface) in the middle.
 */
public class CircleView extends View {

    /** The slices' colours, in order (a list row shows the same colour for its slice). */
    public static final int[] COLORS = {0xFF0C8BCF, 0xFFFFAF00, 0xFFE53935, 0xFF43A047, 0xFF8E24AA,
            0xFF00ACC1, 0xFFF4511E, 0xFF7CB342, 0xFF5E35B1, 0xFFC0CA33};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] values = new float[0];
    private int selectItem = -1;
    private CircleViewInterface circleViewInterface;

    public CircleView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    private static float toFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Math.max(0f, Float.parseFloat(value.trim().replace(",", "").replace("%", "")));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The slices' values, in list order. */
    public void setData(String[] data) {
        values = new float[data == null ? 0 : data.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = toFloat(data[i]);
        }
        if (selectItem >= values.length) {
            selectItem = -1;
        }
        invalidate();
    }

    public void setCommonCircleViewInterface(CircleViewInterface circleViewInterface) {
        this.circleViewInterface = circleViewInterface;
        invalidate();
    }

    /** Draws slice index out of the pie (-1: none). */
    public void setSelectItem(int index) {
        selectItem = index;
        invalidate();
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (float v : values) {
            total += v;
        }
        if (total <= 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float start = -90f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.length; i++) {
            float sweep = values[i] / total * 360f;
            paint.setColor(COLORS[i % COLORS.length]);
            if (i == selectItem) {
                double mid = Math.toRadians(start + sweep / 2f);
                float dx = (float) Math.cos(mid) * size * 0.05f;
                float dy = (float) Math.sin(mid) * size * 0.05f;
                RectF out = new RectF(oval.left + dx, oval.top + dy, oval.right + dx, oval.bottom + dy);
                canvas.drawArc(out, start, sweep, true, paint);
            } else {
                canvas.drawArc(oval, start, sweep, true, paint);
            }
            start += sweep;
        }
        // the hole in the middle, with the selected slice's name and figure
        paint.setColor(0xFF111416);
        canvas.drawCircle(cx, cy, size * 0.25f, paint);
        if (selectItem >= 0 && selectItem < values.length && circleViewInterface != null) {
            paint.setColor(Color.WHITE);
            canvas.drawText(circleViewInterface.getItemName(selectItem), cx, cy, paint);
            canvas.drawText(circleViewInterface.getItemCode(selectItem), cx, cy + paint.getTextSize() * 1.2f, paint);
        }
    }
}
