package com.drateto.function;

/** R.layout under another name. */
public final class LayoutRes {
    public static final int android_tv_main_framemenu = R.layout.android_tv_main_framemenu;
    public static final int exitapp_popupwindow_layout = R.layout.exitapp_popupwindow_layout;
    public static final int main_news_listview_adapter = R.layout.main_news_listview_adapter;

    public static final int actionbar_normal_v2 = R.layout.actionbar_normal_v2;
    public static final int actionbar_style_simple2 = R.layout.actionbar_style_simple2;
    public static final int fragment_stock_detail_frame_v3_page = R.layout.fragment_stock_detail_frame_v3_page;
    public static final int item_menu_common_v3 = R.layout.item_menu_common_v3;

    private LayoutRes() {
    }
}
