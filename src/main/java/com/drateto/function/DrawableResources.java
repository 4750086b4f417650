/*
 * Each constant holds the R.drawable id of the same name, for separators, buttons, the menu icon
 * and an info image.
 */
package com.drateto.function;

/** R.drawable under another name. */
public final class DrawableResources {
    /**
     * The values are ids, so callers must resolve them through Resources or set them on a view to
     * get the image itself.
     */
    public static final int bg_sepa_hori = R.drawable.bg_sepa_hori;
    public static final int btn_more_up_v3 = R.drawable.btn_more_up_v3;
    public static final int btn_more_up_v3_p = R.drawable.btn_more_up_v3_p;
    public static final int btn_more_down_v3 = R.drawable.btn_more_down_v3;
    public static final int btn_back_2 = R.drawable.btn_back_2;
    public static final int btn_back_2_p = R.drawable.btn_back_2_p;
    public static final int btn_actionbar_menu = R.drawable.btn_actionbar_menu;
    public static final int tendy_info = R.drawable.tendy_info;
}
