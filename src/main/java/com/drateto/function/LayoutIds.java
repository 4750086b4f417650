package com.drateto.function;

/** R.layout under another name. */
public final class LayoutIds {
    public static final int actionbar_normal_v2 = R.layout.actionbar_normal_v2;
    public static final int actionbar_normal_v2_long_button = R.layout.actionbar_normal_v2_long_button;
    public static final int actionbar_style_image = R.layout.actionbar_style_image;
    public static final int actionbar_style_simple = R.layout.actionbar_style_simple;
    public static final int fragment_active_back = R.layout.fragment_active_back;
    public static final int item_menu_common_v3 = R.layout.item_menu_common_v3;
    public static final int item_menu_common_v4 = R.layout.item_menu_common_v4;
    public static final int popup_tips_layout = R.layout.popup_tips_layout;
    public static final int popup_tips_up_layout = R.layout.popup_tips_up_layout;

    public static final int actionbar_normal_v3 = R.layout.actionbar_normal_v3;
    public static final int exitapp_popupwindow_layout = R.layout.exitapp_popupwindow_layout;
    public static final int fragment_menu_common = R.layout.fragment_menu_common;
    public static final int fragment_over_sea_frame = R.layout.fragment_over_sea_frame;
    public static final int fragment_type_quote_layout = R.layout.fragment_type_quote_layout;
    public static final int item_menu_common = R.layout.item_menu_common;
    public static final int item_menu_common_v2 = R.layout.item_menu_common_v2;
    public static final int leftmain_listview_adapter = R.layout.leftmain_listview_adapter;
    public static final int tv_leftmain_layout = R.layout.tv_leftmain_layout;

    private LayoutIds() {
    }
}
