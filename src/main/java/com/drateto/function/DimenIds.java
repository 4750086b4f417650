/*
 * Each constant holds the R.dimen id of the same name for the action bar, toolbar and chart panel
 * sizes.
 */
package com.drateto.function;

/** R.dimen under another name. */
public final class DimenIds {
    public static final int actionbar_title_name_text_size = R.dimen.actionbar_title_name_text_size;
    /**
     * These are resource ids, not pixel sizes; a caller must resolve them through Resources to get
     * a dimension.
     */
    public static final int dmn_pnl_chart_full_height = R.dimen.dmn_pnl_chart_full_height;
    public static final int dmn_pnl_chart_sub_height = R.dimen.dmn_pnl_chart_sub_height;
    public static final int dmn_pnl_time_height = R.dimen.dmn_pnl_time_height;
    public static final int actionbar_height = R.dimen.actionbar_height;
    public static final int actionbar_button_height = R.dimen.actionbar_button_height;
    public static final int actionbar_button_width = R.dimen.actionbar_button_width;
    public static final int actionbar_button_long_width = R.dimen.actionbar_button_long_width;
    public static final int toolbar_height = R.dimen.toolbar_height;

    /**
     * The private constructor prevents instances; the class only carries static ids.
     */
    private DimenIds() {
    }
}
