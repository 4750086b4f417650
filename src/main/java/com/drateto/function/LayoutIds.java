package com.drateto.function;

/** R.layout under another name. */
public final class LayoutIds {
    public static final int list_international_list_edit_manager_edit = R.layout.list_international_list_edit_manager_edit;
    public static final int fragment_international_list_edit_manager = R.layout.fragment_international_list_edit_manager;
    public static final int transactiondetail_column_setting_classic = R.layout.transactiondetail_column_setting_classic;
    public static final int fragment_invest_calculatiing_v2 = R.layout.fragment_invest_calculatiing_v2;
    public static final int fragment_invest_search = R.layout.fragment_invest_search;
    public static final int list_item_invest_calculating_v2 = R.layout.list_item_invest_calculating_v2;
    public static final int tab_invest_calculating_v2_tab_contnet1 = R.layout.tab_invest_calculating_v2_tab_contnet1;
    public static final int tab_invest_calculating_v2_tab_contnet2 = R.layout.tab_invest_calculating_v2_tab_contnet2;
    public static final int dialog_custom_bottom = R.layout.dialog_custom_bottom;
    public static final int fragment_finance_list_col_edit_view = R.layout.fragment_finance_list_col_edit_view;
    public static final int fragment_finance_list_col_item = R.layout.fragment_finance_list_col_item;
    public static final int fragment_finance_list_col_item2 = R.layout.fragment_finance_list_col_item2;
    public static final int tab_layout = R.layout.tab_layout;
    public static final int spinner_textview_pad = R.layout.spinner_textview_pad;
    public static final int spinner_textview = R.layout.spinner_textview;
    public static final int spinner_drop_textview_pad = R.layout.spinner_drop_textview_pad;
    public static final int spinner_drop_textview = R.layout.spinner_drop_textview;
    public static final int list_alert_notification_classic = R.layout.list_alert_notification_classic;
    public static final int item_app_excute_setting = R.layout.item_app_excute_setting;
    public static final int include_system_setting_edit_text = R.layout.include_system_setting_edit_text;
    public static final int include_alert_item = R.layout.include_alert_item;
    public static final int fragment_system_info_common = R.layout.fragment_system_info_common;
    public static final int fragment_app_excute_setting = R.layout.fragment_app_excute_setting;
    public static final int fragment_alert_notification_classic = R.layout.fragment_alert_notification_classic;
    public static final int fragment_alert_condition_setting_v3 = R.layout.fragment_alert_condition_setting_v3;
    public static final int fragment_alert_condition_setting = R.layout.fragment_alert_condition_setting;
    public static final int dialog_custom_progress = R.layout.dialog_custom_progress;
    public static final int actionbar_normal_v2_image_button = R.layout.actionbar_normal_v2_image_button;
    public static final int actionbar_normal = R.layout.actionbar_normal;
    public static final int actionbar_alert_condition_setting_v3 = R.layout.actionbar_alert_condition_setting_v3;
    public static final int actionbar_alert_condition_setting = R.layout.actionbar_alert_condition_setting;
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

    public static final int trade_risk_agreement = R.layout.trade_risk_agreement;
    private LayoutIds() {
    }
    public static final int bargaining_lsitview_adapter_layout = R.layout.bargaining_lsitview_adapter_layout;
    public static final int bargaining_mainlayout = R.layout.bargaining_mainlayout;
    public static final int easy_aboutme_mainlayout = R.layout.easy_aboutme_mainlayout;
    public static final int easy_homepage_actionbar_layout = R.layout.easy_homepage_actionbar_layout;
    public static final int easy_homepage_main_layout = R.layout.easy_homepage_main_layout;
    public static final int easy_news_adapter_layout = R.layout.easy_news_adapter_layout;
    public static final int easy_price_actionbar_layout = R.layout.easy_price_actionbar_layout;
    public static final int easy_selfchoose_actionbar_layout = R.layout.easy_selfchoose_actionbar_layout;
    public static final int easy_selfpage_adapter_layout = R.layout.easy_selfpage_adapter_layout;
    public static final int easy_selfpage_gridadapter_layout = R.layout.easy_selfpage_gridadapter_layout;
    public static final int easy_selfpage_main_layout = R.layout.easy_selfpage_main_layout;
    public static final int easy_tab_layout = R.layout.easy_tab_layout;
    public static final int easyedit_adapter_layout = R.layout.easyedit_adapter_layout;
    public static final int editmanager_mainlayout = R.layout.editmanager_mainlayout;
    public static final int fragment_common_list = R.layout.fragment_common_list;
    public static final int fragment_empty_tab = R.layout.fragment_empty_tab;
    public static final int fragment_menu = R.layout.fragment_menu;
    public static final int fundeasy_adapter_layout = R.layout.fundeasy_adapter_layout;
    public static final int price_expandable_grouplistview = R.layout.price_expandable_grouplistview;
    public static final int price_list_mainlayout = R.layout.price_list_mainlayout;
    public static final int price_twstock_mainlayout = R.layout.price_twstock_mainlayout;
    public static final int selfchoose_each_mainlayout = R.layout.selfchoose_each_mainlayout;
    public static final int strong_weak_adapter_layout = R.layout.strong_weak_adapter_layout;
    public static final int topad_background_layout = R.layout.topad_background_layout;
    public static final int topcl_background_layout = R.layout.topcl_background_layout;
    public static final int tv_complex_fragment_layout = R.layout.tv_complex_fragment_layout;
}
