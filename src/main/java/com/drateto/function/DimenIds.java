package com.drateto.function;

/** R.dimen under another name. */
public final class DimenIds {
    public static final int toolbar_height = R.dimen.toolbar_height;

    private DimenIds() {
    }
}
