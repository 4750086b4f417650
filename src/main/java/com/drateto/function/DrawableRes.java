package com.drateto.function;

/** R.drawable under another name. */
public final class DrawableRes {
    public static final int btn_back_2 = R.drawable.btn_back_2;
    public static final int btn_menu = R.drawable.btn_menu;

    private DrawableRes() {
    }
}
