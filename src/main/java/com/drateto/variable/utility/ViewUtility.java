package com.drateto.variable.utility;

import android.content.Context;
import android.widget.TextView;

/** ViewUtil under the name some pages use: sizes in pixels and text fitted to a width. */
public final class ViewUtility {

    private ViewUtility() {
    }

    public static int dpToPx(Context context, float dp) {
        return ViewUtil.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ViewUtil.getScreenWidth(context);
    }

    /** Text shrunk until it fits maxWidth pixels, starting at textSize pixels. */
    public static void setAutoFitText(TextView view, String text, int maxWidth, float textSize) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoFitText in the given colour. */
    public static void setAutoFitTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        ViewUtil.setAutoText(view, text, maxWidth, textSize, color);
    }
}
