package com.drateto.function.t9;

import com.drateto.function.SearchPopup;
import com.drateto.variable.object.ItemActionListener;

/** Routes the picks of the stock search shown last (SearchPopup.activeSearch) to a listener. */
public final class StockSearchHelper {

    private static ItemActionListener listener;

    private StockSearchHelper() {
    }

    public static synchronized void setListener(ItemActionListener l) {
        listener = l;
        if (SearchPopup.activeSearch != null) {
            SearchPopup.activeSearch.setListener(l);
        }
    }

    public static synchronized ItemActionListener getListener() {
        return listener;
    }
}
