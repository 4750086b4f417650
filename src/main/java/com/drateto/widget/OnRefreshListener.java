package com.drateto.widget;

/** Told when the user pulls an XListView down to refresh it. */
public interface OnRefreshListener {
    void onRefresh();
}
