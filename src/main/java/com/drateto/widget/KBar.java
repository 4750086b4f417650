package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small candle of today's prices: the range between the down and up limits (or today's low and
 * high when there are no limits) spans the view's width; the body runs from the open to the
 * deal, red when the deal is at or above the open, green below; a thin line marks low to high
 * and a tick the reference price. Prices that are not numbers draw nothing.
 */
public class KBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double reference;
    private double deal;
    private double open;
    private double high;
    private double low;
    private double upLimit;
    private double downLimit;
    private boolean valid;

    public KBar(Context context) {
        super(context);
    }

    public KBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static double number(String s) {
        if (s == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(s.trim().replace("+", "").replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The prices as the server sent them; "0" for a limit means the item has none. */
    public void setPrices(String reference, String deal, String open, String high, String low,
                          String upLimit, String downLimit) {
        this.reference = number(reference);
        this.deal = number(deal);
        this.open = number(open);
        this.high = number(high);
        this.low = number(low);
        this.upLimit = number(upLimit);
        this.downLimit = number(downLimit);
        valid = !Double.isNaN(this.deal) && !Double.isNaN(this.open)
                && !Double.isNaN(this.high) && !Double.isNaN(this.low);
        invalidate();
    }

    /** Same as setPrices. */
    public void setData(String reference, String deal, String open, String high, String low,
                        String upLimit, String downLimit) {
        setPrices(reference, deal, open, high, low, upLimit, downLimit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!valid || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        boolean limits = !Double.isNaN(upLimit) && !Double.isNaN(downLimit) && upLimit > downLimit && upLimit > 0;
        double min = limits ? downLimit : low;
        double max = limits ? upLimit : high;
        if (max <= min) {
            max = min + 1;
        }
        float w = getWidth();
        float midY = getHeight() / 2f;
        float bodyHalf = getHeight() / 4f;
        paint.setStrokeWidth(Math.max(1f, getHeight() / 20f));
        paint.setColor(0xFF808080);
        canvas.drawLine(x(low, min, max, w), midY, x(high, min, max, w), midY, paint);
        paint.setColor(deal >= open ? 0xFFFF3030 : 0xFF20C020);
        float a = x(open, min, max, w);
        float b = x(deal, min, max, w);
        canvas.drawRect(Math.min(a, b), midY - bodyHalf, Math.max(Math.max(a, b), Math.min(a, b) + 1), midY + bodyHalf, paint);
        if (!Double.isNaN(reference)) {
            paint.setColor(0xFFFFFFFF);
            float r = x(reference, min, max, w);
            canvas.drawLine(r, 0, r, getHeight(), paint);
        }
    }

    private static float x(double price, double min, double max, float width) {
        double f = (price - min) / (max - min);
        return (float) (Math.max(0, Math.min(1, f)) * width);
    }
}
