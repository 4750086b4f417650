package com.drateto.widget;

import android.content.Context;

/**
 * The hot warrant groups' rows in the look of build 3: the plain item list with darker rows.
 */
public class RankListAdapter extends StockItemAdapter {

    public RankListAdapter(Context context, String[] names, String[] ids) {
        super(context, names, ids);
    }

    @Override
    protected int backgroundColor(int position) {
        return 0xFF000000;
    }
}
