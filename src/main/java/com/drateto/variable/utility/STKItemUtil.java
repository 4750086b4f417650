package com.drateto.variable.utility;

import com.drateto.variable.object.STKItem;

/**
 * Helpers on quote items under the name the classical pages use.
 */
public final class STKItemUtil {

    private STKItemUtil() {
    }

    /** Copies the fields a pushed item brings into the shown item (see STKItem.mergeFrom). */
    public static void mergePush(STKItem shown, STKItem pushed) {
        InstrumentUtil.mergeStkItem(shown, pushed);
    }
}
