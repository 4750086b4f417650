/*
 * Draws a ring gauge: setData stores the texts, text sizes, colours and a percent parsed from the
 * premium string, and onDraw paints an optional disc, the full track, a clockwise arc from the top
 * sized by the percent, and the value with the label below it. setSize fixes the measured size in
 * pixels; until it is called with both values above zero, the view measures like a plain View. The
 * Paint and RectF are reused on every draw, so each drawing step sets the style and colour it
 * needs.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring showing a subscription's premium: a track, an arc of premium percent (a full ring at
 * 100% or more) in the rise or fall colour, and the value and a label in the middle.
 */
public class SubscriptionCirclePieView extends View {

    public static final int RISE_COLOR = 0xFFD0021B;
    public static final int FALL_COLOR = 0xFF00994D;
    public static final int COLOR_RISE = RISE_COLOR;
    public static final int COLOR_NORMAL = FALL_COLOR;
    /** The ring's track colour (the default style). */
    public static final int TRACK_COLOR = 0xFFDDDDDD;
    public static final int STYLE_DEFAULT = TRACK_COLOR;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int widthPx;
    private int heightPx;
    private String valueText = "";
    private float valueSizePx;
    private int valueColor = 0xFF202020;
    private String labelText = "";
    private float labelSizePx;
    private int labelColor = 0xFF202020;
    private int trackColor = TRACK_COLOR;
    private int ringColor = FALL_COLOR;
    private int backgroundColor = 0;
    private float percent;

    public SubscriptionCirclePieView(Context context) {
        super(context);
    }

    public SubscriptionCirclePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's size in pixels. */
    public void setSize(int width, int height) {
        // Plain pixels, not dp, unlike the text sizes in setData; a zero or negative value in
        // either makes onMeasure fall back to the parent's measure spec.
        widthPx = width;
        heightPx = height;
        requestLayout();
    }

    /**
     * value / label: the texts in the middle (sizes in dp, colours); track: the track colour;
     * ring: the arc's colour; background: the disc inside; premium: the percent the arc shows
     * ("--" or a non-number shows none).
     */
    public void setData(String value, int valueSizeDp, int valueColor, String label, int labelSizeDp,
                        int labelColor, int track, int ring, int background, String premium) {
        this.valueText = value == null ? "" : value;
        this.valueSizePx = dp(valueSizeDp);
        this.valueColor = valueColor;
        this.labelText = label == null ? "" : label;
        this.labelSizePx = dp(labelSizeDp);
        this.labelColor = labelColor;
        this.trackColor = track;
        this.ringColor = ring;
        this.backgroundColor = background;
        // The sign is dropped, so "-12.5" and "12.5" give the same 12.5% arc; null throws
        // NullPointerException and "--" throws NumberFormatException, and both leave the arc
        // empty.
        try {
            this.percent = Math.abs(Float.parseFloat(premium));
        } catch (NumberFormatException | NullPointerException e) {
            this.percent = 0f;
        }
        invalidate();
    }

    public String getValueText() {
        return valueText;
    }

    public float getPercent() {
        return percent;
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthPx > 0 && heightPx > 0) {
            setMeasuredDimension(widthPx, heightPx);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, at least 2px; a 200x160 view gets a 16px
        // stroke.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        // The oval is inset by a whole stroke while the stroke is centred on its edge, so half a
        // stroke of margin stays between the ring and the view's bounds.
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        // Zero is the fully transparent colour, so passing 0 skips the disc and shows whatever
        // lies behind the view.
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawOval(ring, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(trackColor);
        canvas.drawOval(ring, paint);
        paint.setColor(ringColor);
        // The sweep is capped at 100%, which makes 360 degrees; starting at -90 puts the arc's
        // start at the top, so 42.5% sweeps 153 degrees clockwise and 120% draws a full ring.
        canvas.drawArc(ring, -90f, Math.min(percent, 100f) * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(valueColor);
        paint.setTextSize(valueSizePx);
        canvas.drawText(valueText, getWidth() / 2f, getHeight() / 2f, paint);
        paint.setColor(labelColor);
        paint.setTextSize(labelSizePx);
        // The label's baseline sits one label size plus 2px below the value's baseline at the
        // centre.
        canvas.drawText(labelText, getWidth() / 2f, getHeight() / 2f + labelSizePx + 2, paint);
    }
}
