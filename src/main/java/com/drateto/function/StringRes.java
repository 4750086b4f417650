/*
 * Constants that copy string resource ids from R.string under the same names, so callers can use
 * them through this class. Some names duplicate fields of StringIds and hold the same R.string
 * values.
 */
package com.drateto.function;

/** R.string under another name. */
public final class StringRes {
    public static final int vote_all_cancel = R.string.vote_all_cancel;
    public static final int vote_all_choice = R.string.vote_all_choice;
    /**
     * Dash, Square, Circle, BtnPageDown, BtnPageUp, menu_header_next and menu_header_pre are also
     * in StringIds, where each holds the same id.
     */
    public static final int Dash = R.string.Dash;
    public static final int Square = R.string.Square;
    public static final int Circle = R.string.Circle;
    public static final int BtnPageDown = R.string.BtnPageDown;
    public static final int BtnPageUp = R.string.BtnPageUp;

    public static final int account_editor = R.string.account_editor;
    /**
     * The private constructor blocks instances; its place among the fields has no effect, because
     * each field only copies its R.string value.
     */
    private StringRes() {
    }
    public static final int menu_header_next = R.string.menu_header_next;
    public static final int menu_header_pre = R.string.menu_header_pre;
    public static final int fo_itemlist_title_text1 = R.string.fo_itemlist_title_text1;
    public static final int fo_itemlist_title_text2 = R.string.fo_itemlist_title_text2;
    public static final int fo_title_text_month = R.string.fo_title_text_month;
    public static final int fo_title_text_month1 = R.string.fo_title_text_month1;
    public static final int orcn_message_context = R.string.orcn_message_context;
    public static final int Star = R.string.Star;
    public static final int option_text_call = R.string.option_text_call;
    public static final int option_text_put = R.string.option_text_put;
    public static final int option_text_buy = R.string.option_text_buy;
    public static final int option_text_sell = R.string.option_text_sell;
}
