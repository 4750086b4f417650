package com.drateto.finance.chart;

import android.graphics.Color;

/**
 * Colours of the charts: six colours for an indicator's lines (the colour index of a value), the
 * rise / fall colours of bars and the grid, axis and cursor colours.
 */
public final class ChartColors {

    private static final int[] LINE_COLORS = {
            0xFFFFFFFF, // white
            0xFFFFD700, // yellow
            0xFFFF66CC, // pink
            0xFF33CCFF, // cyan
            0xFF66FF66, // green
            0xFFFF9933  // orange
    };

    public static final int UP = Color.RED;
    public static final int DOWN = 0xFF00CC00;
    public static final int EVEN = Color.WHITE;
    public static final int GRID = 0xFF333333;
    public static final int AXIS_TEXT = 0xFFCCCCCC;
    public static final int CURSOR = 0xFFFFFFFF;
    public static final int BACKGROUND = Color.BLACK;
    public static final int OVERVIEW_RANGE = 0x5533CCFF;

    private ChartColors() {
    }

    /** The colour of value index type (0 to 5; others wrap). */
    public static int getColor(int type) {
        return LINE_COLORS[Math.abs(type) % LINE_COLORS.length];
    }

    /** Rise colour when close is above open, fall colour when below, EVEN when equal. */
    public static int getBarColor(float open, float close) {
        if (close > open) {
            return UP;
        }
        if (close < open) {
            return DOWN;
        }
        return EVEN;
    }
}
