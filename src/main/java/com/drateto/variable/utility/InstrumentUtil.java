package com.drateto.variable.utility;

import com.drateto.variable.object.STKItem;

/**
 * Helpers on quote items.
 */
public final class InstrumentUtil {

    private InstrumentUtil() {
    }

    /** Copies the fields a pushed item brings into the shown item (see STKItem.mergeFrom). */
    public static void mergeStkItem(STKItem shown, STKItem pushed) {
        if (shown != null && pushed != null) {
            shown.mergeFrom(pushed);
        }
    }
}
