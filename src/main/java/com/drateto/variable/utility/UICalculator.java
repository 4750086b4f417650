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
}
