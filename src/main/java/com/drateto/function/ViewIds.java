package com.drateto.function;

/** R.id under another name. */
public final class ViewIds {
    public static final int actionbar_smart_edit = R.id.actionbar_smart_edit;
    public static final int actionbar_smart_addnewcondition = R.id.actionbar_smart_addnewcondition;
    public static final int smartchoose_viewpager = R.id.smartchoose_viewpager;
    public static final int smart_custom_fram_layout = R.id.smart_custom_fram_layout;
    public static final int featured_condition_group = R.id.featured_condition_group;
    public static final int featured_condition_confirm = R.id.featured_condition_confirm;
    public static final int choose_condition_name = R.id.choose_condition_name;
    public static final int click_choose_img = R.id.click_choose_img;
    public static final int choose_condition_conform = R.id.choose_condition_conform;
    public static final int choose_condition_remainder = R.id.choose_condition_remainder;
    public static final int choose_condition_message = R.id.choose_condition_message;
    public static final int center_line = R.id.center_line;
    public static final int hint_root = R.id.hint_root;
    public static final int version_code = R.id.version_code;
    public static final int hint_message = R.id.hint_message;
    public static final int target_img = R.id.target_img;
    public static final int edit_back_btn = R.id.edit_back_btn;
    public static final int quotes_edit_title = R.id.quotes_edit_title;
    public static final int quotes_edit_column_choose = R.id.quotes_edit_column_choose;
    public static final int quotes_edit_column_group = R.id.quotes_edit_column_group;
    public static final int quotes_edit_column_sort = R.id.quotes_edit_column_sort;
    public static final int androidcht_ui_finance_edit_layout = R.id.androidcht_ui_finance_edit_layout;
    public static final int right_edit_delete_button = R.id.right_edit_delete_button;
    public static final int actionbar_right = R.id.actionbar_right;
    public static final int textView3 = R.id.textView3;
    public static final int textView2 = R.id.textView2;
    public static final int textView1 = R.id.textView1;
    public static final int spinner1 = R.id.spinner1;
    public static final int actionbar_left = R.id.actionbar_left;
    public static final int actionbar_title = R.id.actionbar_title;
    public static final int error_text = R.id.error_text;
    public static final int iv_order_back = R.id.iv_order_back;
    public static final int left = R.id.left;
    public static final int listview = R.id.listview;
    public static final int tabs = R.id.tabs;
    public static final int text = R.id.text;

    public static final int account_editor_content_layout = R.id.account_editor_content_layout;
    public static final int account_editor_footer_layout = R.id.account_editor_footer_layout;
    public static final int account_editor_list = R.id.account_editor_list;
    public static final int account_editor_row_cheack_box = R.id.account_editor_row_cheack_box;
    public static final int account_editor_row_name = R.id.account_editor_row_name;
    public static final int account_editor_row_number = R.id.account_editor_row_number;
    public static final int title_account = R.id.title_account;
    public static final int title_delete = R.id.title_delete;
    public static final int tv_add_account_message = R.id.tv_add_account_message;
    public static final int tv_add_account_message2 = R.id.tv_add_account_message2;
    public static final int account_listview = R.id.account_listview;
    public static final int btnView = R.id.btnView;
    public static final int imgView = R.id.imgView;
    public static final int title_pw = R.id.title_pw;
    public static final int txtView = R.id.txtView;
    public static final int ED_CWatchPW = R.id.ED_CWatchPW;
    public static final int ED_UserPW = R.id.ED_UserPW;
    public static final int ED_WatchPW = R.id.ED_WatchPW;
    public static final int ID_spinner = R.id.ID_spinner;
    public static final int text1 = R.id.text1;
    public static final int delete = R.id.delete;
    public static final int switch_button = R.id.switch_button;
    public static final int switch_button_disable_mask = R.id.switch_button_disable_mask;
    public static final int view_title = R.id.view_title;
    public static final int ListView_SO = R.id.ListView_SO;
    public static final int ListView_FO = R.id.ListView_FO;
    public static final int ListView_GO = R.id.ListView_GO;
    public static final int ListView_EO = R.id.ListView_EO;
    public static final int ListView_IO = R.id.ListView_IO;
    public static final int TV_ID_SEQ = R.id.TV_ID_SEQ;
    public static final int TV_NAME_SEQ = R.id.TV_NAME_SEQ;
    public static final int account_manager_content_layout = R.id.account_manager_content_layout;
    public static final int check_box = R.id.check_box;
    private ViewIds() {
    }
}
