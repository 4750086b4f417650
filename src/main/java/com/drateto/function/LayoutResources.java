/*
 * Re-exports six layout resource ids from R.layout as public int constants, each under the same
 * name as its source field, so code can refer to them through this class.
 */
package com.drateto.function;

/** R.layout under another name. */
public final class LayoutResources {
    public static final int sliding_menu_stock_detail = R.layout.sliding_menu_stock_detail;
    public static final int actionbar_normal_v2 = R.layout.actionbar_normal_v2;
    public static final int fragment_stock_detail_frame_v3 = R.layout.fragment_stock_detail_frame_v3;
    public static final int list_stock_detail_right_menu = R.layout.list_stock_detail_right_menu;
    public static final int list_stock_detail_popup = R.layout.list_stock_detail_popup;
    public static final int include_card_view_v2 = R.layout.include_card_view_v2;
}
