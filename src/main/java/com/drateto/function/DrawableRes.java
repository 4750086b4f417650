package com.drateto.function;

/** R.drawable under another name. */
public final class DrawableRes {
    public static final int selector_item2 = R.drawable.selector_item2;
    public static final int selector_item1 = R.drawable.selector_item1;
    public static final int btn_toggle_black_selector = R.drawable.btn_toggle_black_selector;
    public static final int btn_toggle_blue_toggled = R.drawable.btn_toggle_blue_toggled;
    public static final int cht_btn_blue = R.drawable.cht_btn_blue;
    public static final int cht_btn_red = R.drawable.cht_btn_red;
    public static final int ic_arrow_right = R.drawable.ic_arrow_right;
    public static final int btn_invest_add_green = R.drawable.btn_invest_add_green;
    public static final int btn_invest_add_green_pressed = R.drawable.btn_invest_add_green_pressed;
    public static final int btn_invest_add_red = R.drawable.btn_invest_add_red;
    public static final int btn_invest_add_red_pressed = R.drawable.btn_invest_add_red_pressed;
    public static final int tbar_search_n = R.drawable.tbar_search_n;
    public static final int icon_function_next = R.drawable.icon_function_next;
    public static final int subtitle_black_up_bg = R.drawable.subtitle_black_up_bg;
    public static final int subtitle_black_bg = R.drawable.subtitle_black_bg;
    public static final int selector_news_order = R.drawable.selector_news_order;
    public static final int phn_btn_selector_transparent_3 = R.drawable.phn_btn_selector_transparent_3;
    public static final int phn_btn_selector_transparent = R.drawable.phn_btn_selector_transparent;
    public static final int panel_black_up_bg = R.drawable.panel_black_up_bg;
    public static final int panel_black_down_bg = R.drawable.panel_black_down_bg;
    public static final int panel_black_bg = R.drawable.panel_black_bg;
    public static final int listview_select_center_bg_stage3 = R.drawable.listview_select_center_bg_stage3;
    public static final int img_news_subscribe_pressed = R.drawable.img_news_subscribe_pressed;
    public static final int img_news_subscribe_disable = R.drawable.img_news_subscribe_disable;
    public static final int img_finance_edit_warn_add_on = R.drawable.img_finance_edit_warn_add_on;
    public static final int img_finance_edit_warn_add_off = R.drawable.img_finance_edit_warn_add_off;
    public static final int img_finance_edit_news_on = R.drawable.img_finance_edit_news_on;
    public static final int img_finance_edit_news_off = R.drawable.img_finance_edit_news_off;
    public static final int img_finance_edit_func_del_b = R.drawable.img_finance_edit_func_del_b;
    public static final int img_alert_off = R.drawable.img_alert_off;
    public static final int ic_subscribe_p = R.drawable.ic_subscribe_p;
    public static final int ic_subscribe_d = R.drawable.ic_subscribe_d;
    public static final int ic_screen_rotate = R.drawable.ic_screen_rotate;
    public static final int ic_decrease = R.drawable.ic_decrease;
    public static final int ic_alert_icon = R.drawable.ic_alert_icon;
    public static final int classical_alert_notification_tinebtn_background = R.drawable.classical_alert_notification_tinebtn_background;
    public static final int btn_textview_open_v2 = R.drawable.btn_textview_open_v2;
    public static final int bg_title_charge = R.drawable.bg_title_charge;
    public static final int androidcht_icon_arrow_right = R.drawable.androidcht_icon_arrow_right;
    public static final int logo = R.drawable.logo;
    public static final int btn_back_2 = R.drawable.btn_back_2;
    public static final int btn_menu = R.drawable.btn_menu;

    public static final int btn_back = R.drawable.btn_back;
    public static final int finance_list_viewpager_shape = R.drawable.finance_list_viewpager_shape;
    public static final int frame_24adf6 = R.drawable.frame_24adf6;
    public static final int main_menu_bg_mid = R.drawable.main_menu_bg_mid;
    public static final int shape_gray = R.drawable.shape_gray;
    public static final int tv_for_transparent_drawable = R.drawable.tv_for_transparent_drawable;

    private DrawableRes() {
    }
    public static final int calculate_try_tab_icon = R.drawable.calculate_try_tab_icon;
    public static final int exchange_rate_tab_icon = R.drawable.exchange_rate_tab_icon;
    public static final int ic_move_v3 = R.drawable.ic_move_v3;
    public static final int personal_message_tab_icon = R.drawable.personal_message_tab_icon;
    public static final int quotes_exchange_tab_icon = R.drawable.quotes_exchange_tab_icon;
    public static final int system_setting_tab_icon = R.drawable.system_setting_tab_icon;
}
