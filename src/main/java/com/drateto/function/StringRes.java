package com.drateto.function;

/** R.string under another name. */
public final class StringRes {
    public static final int Dash = R.string.Dash;
    public static final int Square = R.string.Square;
    public static final int Circle = R.string.Circle;
    public static final int BtnPageDown = R.string.BtnPageDown;
    public static final int BtnPageUp = R.string.BtnPageUp;

    public static final int account_editor = R.string.account_editor;
    private StringRes() {
    }
    public static final int menu_header_next = R.string.menu_header_next;
    public static final int menu_header_pre = R.string.menu_header_pre;
}
