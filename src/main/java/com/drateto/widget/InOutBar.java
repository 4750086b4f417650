package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin bar of a quote row splitting the day's volume into the part dealt at the bid (inner,
 * green) and at the ask (outer, red). Empty (grey) while neither side has volume.
 */
public class InOutBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double inVolume;
    private double outVolume;
    private int inColor = 0xFF00B050;
    private int outColor = 0xFFFF3030;
    private int emptyColor = Color.DKGRAY;

    public InOutBar(Context context) {
        super(context);
    }

    public InOutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InOutBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static double number(String s) {
        if (s == null) {
            return 0d;
        }
        try {
            double v = Double.parseDouble(s.trim().replace(",", ""));
            return v > 0 ? v : 0d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** The inner and outer volumes as the server sent them (unparsable counts as 0). */
    public void setVolumes(String inner, String outer) {
        inVolume = number(inner);
        outVolume = number(outer);
        invalidate();
    }

    /** The inner part in percent (0 to 100); -1 while there is no volume. */
    public int getInPercent() {
        double sum = inVolume + outVolume;
        return sum <= 0 ? -1 : (int) Math.floor(inVolume * 100d / sum);
    }

    public void setColors(int inColor, int outColor) {
        this.inColor = inColor;
        this.outColor = outColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        double sum = inVolume + outVolume;
        if (sum <= 0) {
            paint.setColor(emptyColor);
            canvas.drawRect(0, 0, w, h, paint);
            return;
        }
        float split = (float) (w * inVolume / sum);
        paint.setColor(inColor);
        canvas.drawRect(0, 0, split, h, paint);
        paint.setColor(outColor);
        canvas.drawRect(split, 0, w, h, paint);
    }
}
