package com.drateto.variable.utility;

import com.drateto.variable.object.STKItem;

/**
 * Helpers on quote items under the name the chart pages use.
 */
public final class StockUtility {

    private StockUtility() {
    }

    /** Copies the fields a pushed item brings into the shown item (see STKItemUtil.mergePush). */
    public static void mergePush(STKItem shown, STKItem pushed) {
        STKItemUtil.mergePush(shown, pushed);
    }
}
