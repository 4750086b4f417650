package com.drateto.function.t9;

import com.drateto.variable.object.ItemActionListener;

/** StockSearchHelper under the name the stock detail's menu uses: routes the shown search's picks to a listener. */
public final class SearchListenerHolder {

    private SearchListenerHolder() {
    }

    public static void setListener(ItemActionListener listener) {
        StockSearchHelper.setListener(listener);
    }

    public static ItemActionListener getListener() {
        return StockSearchHelper.getListener();
    }
}
