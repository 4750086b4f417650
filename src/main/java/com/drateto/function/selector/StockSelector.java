package com.drateto.function.selector;

import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.STKItem;

/**
 * Where a stock picked in the stock search popup goes: the listener set here, when there is one,
 * takes the pick instead of the listener the popup was opened with (see
 * ActivityNavigator.showStockPopup).
 */
public final class StockSelector {

    private static ItemActionListener listener;

    private StockSelector() {
    }

    public static synchronized void setListener(ItemActionListener l) {
        listener = l;
    }

    public static synchronized ItemActionListener getListener() {
        return listener;
    }

    /** Hands a pick to the listener set here, else to fallback. */
    public static void select(STKItem item, int status, ItemActionListener fallback) {
        ItemActionListener l = getListener();
        if (l != null) {
            l.onItemSelected(item, status);
        } else if (fallback != null) {
            fallback.onItemSelected(item, status);
        }
    }
}
