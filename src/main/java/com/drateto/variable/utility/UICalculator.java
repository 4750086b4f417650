package com.drateto.variable.utility;

import android.content.Context;
import android.widget.TextView;

/**
 * Screen measures and fitted text under the names some pages use; see ViewUtil.
 */
public final class UICalculator {

    private UICalculator() {
    }

    public static int getScreenWidth(Context context) {
        return ViewUtil.getScreenWidth(context);
    }

    /** A size in dp, in pixels. */
    public static int getPixelSize(Context context, float dp) {
        return ViewUtil.dpToPx(context, dp);
    }

    /** Shows text at textSize pixels, shrunk until it fits maxWidth. */
    public static void setTextFitWidth(TextView view, String text, int maxWidth, float textSize) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize);
    }

    /** A size scaled to the screen; same as ViewUtil.getScaledSize. */
    public static int getScaledSize(Context context, float size) {
        return ViewUtil.getScaledSize(context, size);
    }

    /** Same as setTextFitWidth. */
    public static void setTextAutoFit(TextView view, String text, int maxWidth, int textSize) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize);
    }

    /** setTextFitWidth in the given colour. */
    public static void setTextAutoFitWithColor(TextView view, String text, int maxWidth, int textSize, int color) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize, color);
    }


    /** A size in dp, in pixels (same as getPixelSize). */
    public static int dpToPx(Context context, float dp) {
        return ViewUtil.dpToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return ViewUtil.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ViewUtil.getStatusBarHeight(context);
    }

    /** Shows text in the colour at textSize pixels, shrunk until it fits maxWidth. */
    public static void setAutoText(TextView view, String text, int maxWidth, float textSize, int color) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize, color);
    }

    /**
     * The largest text size (pixels, at most textSize) at which text fits maxWidth in the view's
     * paint, less its padding; color is not used for measuring.
     */
    public static float measureTextSize(TextView view, String text, int maxWidth, float textSize, int color) {
        String value = text == null ? "" : text;
        float size = textSize;
        int available = maxWidth - view.getPaddingLeft() - view.getPaddingRight();
        if (available <= 0 || value.length() == 0) {
            return size;
        }
        android.graphics.Paint paint = new android.graphics.Paint(view.getPaint());
        paint.setTextSize(size);
        while (size > 1f && paint.measureText(value) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        return size;
    }

    /** The screen's width in pixels. */
    public static float getWidth(android.app.Activity activity) {
        return getScreenWidth(activity);
    }

    /** The screen's height in pixels. */
    public static float getHeight(android.app.Activity activity) {
        return getScreenHeight(activity);
    }

    /** setAutoText in the view's own text colour. */
    public static void setAutoText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize, view.getCurrentTextColor());
    }
}
