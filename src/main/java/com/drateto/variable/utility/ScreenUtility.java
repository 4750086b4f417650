package com.drateto.variable.utility;

import android.content.Context;

/** Screen sizes for the company-data pages. */
public class ScreenUtility {

    /** Density-independent pixels to pixels (ViewUtil.dpToPx). */
    public static float toPixel(Context context, float dp) {
        return ViewUtil.dpToPx(context, dp);
    }

    /** The screen's width in pixels. */
    public static float getScreenWidth(Context context) {
        return ViewUtil.getScreenWidth(context);
    }
}
