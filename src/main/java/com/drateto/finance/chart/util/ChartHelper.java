package com.drateto.finance.chart.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Measures the chart pages draw with, taken from the screen once per page (init): the density,
 * the screen size and the text size of axis labels.
 */
public final class ChartHelper {

    private static float density = 1f;
    private static int screenWidth;
    private static int screenHeight;
    private static float labelTextSize = 10f;
    private static boolean initialized = false;

    private ChartHelper() {
    }

    /** Reads the screen's measures; the label text is 10 dp. */
    public static synchronized void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        labelTextSize = 10f * metrics.density;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Axis label text size in pixels. */
    public static float getLabelTextSize() {
        return labelTextSize;
    }

    /** dp in pixels at the density init read. */
    public static float dp(float value) {
        return value * density;
    }

    /** init under the name the quote page uses. */
    public static void setup(Context context) {
        init(context);
    }
}
