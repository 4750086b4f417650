package com.drateto.widget;

import android.content.Context;

/**
 * A list of names to pick from (industries, stock option menus, search results): one row per
 * name, in order.
 */
public class SearchResultAdapter extends StockItemAdapter {

    public SearchResultAdapter(Context context, String[] names) {
        super(context, names, null);
    }
}
