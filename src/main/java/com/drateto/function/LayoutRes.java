package com.drateto.function;

/** R.layout under another name. */
public final class LayoutRes {
    public static final int android_tv_main_framemenu = R.layout.android_tv_main_framemenu;
    public static final int exitapp_popupwindow_layout = R.layout.exitapp_popupwindow_layout;
    public static final int main_news_listview_adapter = R.layout.main_news_listview_adapter;

    private LayoutRes() {
    }
}
