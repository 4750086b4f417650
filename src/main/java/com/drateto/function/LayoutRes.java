package com.drateto.function;

/** R.layout under another name. */
public final class LayoutRes {
    public static final int fragment_finance_list_col_edit_view = R.layout.fragment_finance_list_col_edit_view;
    public static final int fragment_finance_list_col_item = R.layout.fragment_finance_list_col_item;
    public static final int fragment_finance_list_col_item2 = R.layout.fragment_finance_list_col_item2;
    public static final int list_alert_notification_v2 = R.layout.list_alert_notification_v2;
    public static final int list_alert_notification_stage3 = R.layout.list_alert_notification_stage3;
    public static final int fragment_system_info_common = R.layout.fragment_system_info_common;
    public static final int fragment_charge = R.layout.fragment_charge;
    public static final int fragment_alert_notification_v2 = R.layout.fragment_alert_notification_v2;
    public static final int actionbar_normal = R.layout.actionbar_normal;
    public static final int actionbar_alert_notification = R.layout.actionbar_alert_notification;
    public static final int actionbar_normal_v2_long_button = R.layout.actionbar_normal_v2_long_button;
    public static final int actionbar_normal_v3 = R.layout.actionbar_normal_v3;
    public static final int actionbar_style_simple = R.layout.actionbar_style_simple;
    public static final int item_menu_common = R.layout.item_menu_common;
    public static final int item_menu_common_v4 = R.layout.item_menu_common_v4;
    public static final int android_tv_main_framemenu = R.layout.android_tv_main_framemenu;
    public static final int exitapp_popupwindow_layout = R.layout.exitapp_popupwindow_layout;
    public static final int main_news_listview_adapter = R.layout.main_news_listview_adapter;

    public static final int actionbar_normal_v2 = R.layout.actionbar_normal_v2;
    public static final int actionbar_style_simple2 = R.layout.actionbar_style_simple2;
    public static final int fragment_stock_detail_frame_v3_page = R.layout.fragment_stock_detail_frame_v3_page;
    public static final int item_menu_common_v3 = R.layout.item_menu_common_v3;

    public static final int account_editor = R.layout.account_editor;
    public static final int account_editor_row = R.layout.account_editor_row;
    public static final int add_account_message = R.layout.add_account_message;
    public static final int trade_actionbar_normal = R.layout.trade_actionbar_normal;
    private LayoutRes() {
    }
}
