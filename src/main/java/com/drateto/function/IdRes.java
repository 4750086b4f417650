package com.drateto.function;

/** R.id under another name. */
public final class IdRes {
    public static final int actionbar_left = R.id.actionbar_left;
    public static final int actionbar_right = R.id.actionbar_right;
    public static final int actionbar_title = R.id.actionbar_title;
    public static final int deal_extend_notift_checkbox_layout = R.id.deal_extend_notift_checkbox_layout;
    public static final int deal_extend_notift_checkbox_title = R.id.deal_extend_notift_checkbox_title;
    public static final int deal_extend_notify_off = R.id.deal_extend_notify_off;
    public static final int deal_extend_notify_on = R.id.deal_extend_notify_on;
    public static final int deal_music_checkbox = R.id.deal_music_checkbox;
    public static final int deal_notify_off = R.id.deal_notify_off;
    public static final int deal_notify_on = R.id.deal_notify_on;
    public static final int deal_vibrate_checkbox = R.id.deal_vibrate_checkbox;
    public static final int dratetoIcon = R.id.dratetoIcon;
    public static final int extend_notift_checkbox_layout = R.id.extend_notift_checkbox_layout;
    public static final int extend_notift_checkbox_title = R.id.extend_notift_checkbox_title;
    public static final int extend_notify_off = R.id.extend_notify_off;
    public static final int extend_notify_on = R.id.extend_notify_on;
    public static final int for_keyboard_layout = R.id.for_keyboard_layout;
    public static final int layout1 = R.id.layout1;
    public static final int left = R.id.left;
    public static final int main_fullright_layout = R.id.main_fullright_layout;
    public static final int main_new_content_text = R.id.main_new_content_text;
    public static final int main_new_datetext = R.id.main_new_datetext;
    public static final int music_checkbox = R.id.music_checkbox;
    public static final int new_main_listview = R.id.new_main_listview;
    public static final int no_for_exit_app = R.id.no_for_exit_app;
    public static final int notify_off = R.id.notify_off;
    public static final int notify_on = R.id.notify_on;
    public static final int rgroup1 = R.id.rgroup1;
    public static final int rgroup2 = R.id.rgroup2;
    public static final int rgroup3 = R.id.rgroup3;
    public static final int rgroup4 = R.id.rgroup4;
    public static final int right = R.id.right;
    public static final int subTitle1 = R.id.subTitle1;
    public static final int subTitle2 = R.id.subTitle2;
    public static final int text = R.id.text;
    public static final int title1 = R.id.title1;
    public static final int title2 = R.id.title2;
    public static final int tv_Center_forComplex_layout = R.id.tv_Center_forComplex_layout;
    public static final int tv_Center_layout = R.id.tv_Center_layout;
    public static final int tv_Left_layout = R.id.tv_Left_layout;
    public static final int tv_Right_forComplex_layout = R.id.tv_Right_forComplex_layout;
    public static final int tv_Right_layout = R.id.tv_Right_layout;
    public static final int tv_back_button = R.id.tv_back_button;
    public static final int tv_bottom_view = R.id.tv_bottom_view;
    public static final int tv_fulllayout = R.id.tv_fulllayout;
    public static final int vibrate_checkbox = R.id.vibrate_checkbox;
    public static final int yes_for_exit_app = R.id.yes_for_exit_app;

    public static final int Recyclerview = R.id.Recyclerview;
    public static final int arrow = R.id.arrow;
    public static final int btnDown = R.id.btnDown;
    public static final int btnPageLayout = R.id.btnPageLayout;
    public static final int btnUp = R.id.btnUp;
    public static final int content = R.id.content;
    public static final int error_text = R.id.error_text;
    public static final int indicator = R.id.indicator;
    public static final int item = R.id.item;
    public static final int iv_order_back = R.id.iv_order_back;
    public static final int leftmain_listview = R.id.leftmain_listview;
    public static final int listview = R.id.listview;
    public static final int no_match_result = R.id.no_match_result;
    public static final int no_match_text = R.id.no_match_text;
    public static final int searchLayout = R.id.searchLayout;
    public static final int search_btn = R.id.search_btn;
    public static final int search_edittext = R.id.search_edittext;
    public static final int speak_now = R.id.speak_now;
    public static final int sub_brokerage_message = R.id.sub_brokerage_message;
    public static final int tabs = R.id.tabs;
    public static final int theme_each_layout = R.id.theme_each_layout;
    public static final int theme_each_txt = R.id.theme_each_txt;
    public static final int upTxt = R.id.upTxt;
    public static final int viewpager = R.id.viewpager;

    private IdRes() {
    }
}
