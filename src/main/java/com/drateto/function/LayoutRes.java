package com.drateto.function;

/** R.layout under another name. */
public final class LayoutRes {
    public static final int item_securities_center_bottom_title = R.layout.item_securities_center_bottom_title;
    public static final int item_securities_right_layout = R.layout.item_securities_right_layout;
    public static final int item_securities_center_layout = R.layout.item_securities_center_layout;
    public static final int item_securities_left_layout = R.layout.item_securities_left_layout;
    public static final int fragment_securities_index_layout = R.layout.fragment_securities_index_layout;
    public static final int suretoadd_popupwindow = R.layout.suretoadd_popupwindow;
    public static final int tv_soft_keyboard_layout = R.layout.tv_soft_keyboard_layout;
    public static final int smart_addgruop_actionbar_layout = R.layout.smart_addgruop_actionbar_layout;
    public static final int smart_add_choose_group_mainlayout = R.layout.smart_add_choose_group_mainlayout;
    public static final int fragment_f10 = R.layout.fragment_f10;
    public static final int fragment_show_webview = R.layout.fragment_show_webview;
    public static final int fragment_stock_guba_list = R.layout.fragment_stock_guba_list;
    public static final int fragment_subscription_prefecture = R.layout.fragment_subscription_prefecture;
    public static final int fragment_subscription_prefecture_detail_layout = R.layout.fragment_subscription_prefecture_detail_layout;
    public static final int fragment_trend_and_finance_analysis = R.layout.fragment_trend_and_finance_analysis;
    public static final int guba_repost_view = R.layout.guba_repost_view;
    public static final int guba_search_page = R.layout.guba_search_page;
    public static final int item_listview_stage3_common_item = R.layout.item_listview_stage3_common_item;
    public static final int item_subscription_prefecture = R.layout.item_subscription_prefecture;
    public static final int item_subscription_prefecture_detail = R.layout.item_subscription_prefecture_detail;
    public static final int listview_guba_friend_item = R.layout.listview_guba_friend_item;
    public static final int tv_news_detail_content = R.layout.tv_news_detail_content;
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
    public static final int watch_account_editor = R.layout.watch_account_editor;
    public static final int watch_account_list_item = R.layout.watch_account_list_item;
    public static final int add_watch_account = R.layout.add_watch_account;
    public static final int spinner_drop_textview = R.layout.spinner_drop_textview;
    public static final int watch_spinner_textview = R.layout.watch_spinner_textview;
    public static final int fragment_finger_touch_account = R.layout.fragment_finger_touch_account;
    public static final int item_finger_touch_account = R.layout.item_finger_touch_account;
    public static final int account_sequence_edit = R.layout.account_sequence_edit;
    public static final int account_sequence_main = R.layout.account_sequence_main;
    public static final int account_sequence_list_edit_item = R.layout.account_sequence_list_edit_item;
    private LayoutRes() {
    }
    public static final int fragment_trend_analysis_v2 = R.layout.fragment_trend_analysis_v2;
    public static final int item_trend_analysis_v2_layout = R.layout.item_trend_analysis_v2_layout;
    public static final int mapview_v4 = R.layout.mapview_v4;
    public static final int ui_branchmap_list = R.layout.ui_branchmap_list;
    public static final int ui_branchmap_adapter = R.layout.ui_branchmap_adapter;
    public static final int actionbar_speedorder = R.layout.actionbar_speedorder;
    public static final int speedorder_preference = R.layout.speedorder_preference;
    public static final int fragment_warrant_filter_v3 = R.layout.fragment_warrant_filter_v3;
    public static final int tv_gridview_layout = R.layout.tv_gridview_layout;
    public static final int tv_stock_offer_mainlayout = R.layout.tv_stock_offer_mainlayout;
    public static final int fo_future_date_item = R.layout.fo_future_date_item;
    public static final int fragment_warrant_layout_v3 = R.layout.fragment_warrant_layout_v3;
    public static final int native_divided_every_year = R.layout.native_divided_every_year;
    public static final int stock_every_year_dividend_item = R.layout.stock_every_year_dividend_item;
    public static final int stock_detail_layout_edit_layout = R.layout.stock_detail_layout_edit_layout;
    public static final int fragment_transaction_detail_old = R.layout.fragment_transaction_detail_old;
    public static final int item_transaction_detail_classic = R.layout.item_transaction_detail_classic;
    public static final int fragment_risk_hedging_table = R.layout.fragment_risk_hedging_table;
    public static final int native_directiors_quality = R.layout.native_directiors_quality;
    public static final int native_stock_adjornal_item = R.layout.native_stock_adjornal_item;
    public static final int native_director_quallity_childitem = R.layout.native_director_quallity_childitem;
}
