/*
 * Re-exposes two R.integer resource ids as constants of this class.
 */
package com.drateto.function;

/** R.integer under another name. */
public final class IntegerRes {
    public static final int list_two_line_font_size = R.integer.list_two_line_font_size;
    public static final int list_font_size = R.integer.list_font_size;

    private IntegerRes() {
    }
}
