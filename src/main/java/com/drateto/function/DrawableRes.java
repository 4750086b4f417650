package com.drateto.function;

/** R.drawable under another name. */
public final class DrawableRes {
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
}
