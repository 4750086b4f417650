package com.drateto.function;

/** R.color under another name. */
public final class ColorRes {

    private ColorRes() {
    }
    public static final int white = R.color.white;
}
