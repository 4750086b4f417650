package com.drateto.function.t9;

import com.drateto.function.selector.StockSelector;
import com.drateto.variable.object.ItemActionListener;

/**
 * The stock search panel's receiver of picks under the name the older alert list uses; it is the
 * same receiver as StockSelector's.
 */
public final class T9SearchPanel {

    private T9SearchPanel() {
    }

    public static void setListener(ItemActionListener listener) {
        StockSelector.setListener(listener);
    }
}
