/*
 * Each constant holds the R.color id of the same name, letting callers use this class in place of
 * R.color.
 */
package com.drateto.function;

/** R.color under another name. */
public final class ColorRes {
    public static final int weight_votes_color = R.color.weight_votes_color;
    public static final int cht_tab_intent_indicator_text = R.color.cht_tab_intent_indicator_text;

    /**
     * The private constructor prevents instances; the constants declared after it are static and
     * still reachable.
     */
    private ColorRes() {
    }
    /**
     * Like the fields above, these are resource ids, not ARGB colors; a color value is obtained by
     * resolving the id through Resources.
     */
    public static final int white = R.color.white;
    public static final int stock_detail_layout_edit_font_cyan_color = R.color.stock_detail_layout_edit_font_cyan_color;
    public static final int stock_detail_layout_edit_font_orange_color = R.color.stock_detail_layout_edit_font_orange_color;
    public static final int red = R.color.red;
    public static final int green = R.color.green;
    public static final int Green_dark = R.color.Green_dark;
    public static final int Red_dark = R.color.Red_dark;
}
