package com.drateto.function;

/** R.id under another name. */
public final class ViewIds {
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
    private ViewIds() {
    }
}
