package com.drateto.widget;

/** Told when an XListView is scrolled to its end (or its footer tapped) to load the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
