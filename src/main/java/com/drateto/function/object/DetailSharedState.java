package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/**
 * What the pages of one stock detail screen hand each other while it is open: the item a page
 * passes on (source) and the one it is compared with or opened for (target), extra arguments,
 * whether the hand-over is on, and any further data. The detail screen resets it when its view
 * goes.
 */
public final class DetailSharedState {

    public static STKItem source;
    public static STKItem target;
    public static Bundle extra;
    public static boolean enabled;
    public static Object payload;

    private DetailSharedState() {
    }
}
