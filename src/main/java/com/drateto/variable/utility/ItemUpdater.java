package com.drateto.variable.utility;

import com.drateto.variable.object.STKItem;

/** StockItemUtil.merge under the name the style-3 futures / option order pages use. */
public final class ItemUpdater {

    private ItemUpdater() {
    }

    /** Copies the fields a push carries from update into target; returns target. */
    public static STKItem merge(STKItem target, STKItem update) {
        return StockItemUtil.merge(target, update);
    }
}
