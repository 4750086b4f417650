package com.drateto.function;

/** R.string under another name. */
public final class StringIds {
    public static final int BtnPageDown = R.string.BtnPageDown;
    public static final int BtnPageUp = R.string.BtnPageUp;

    private StringIds() {
    }
}
