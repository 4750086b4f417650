package com.drateto.function;

/** R.color under another name. */
public final class ColorResources {
    public static final int actionbar_normal_v2_bg = R.color.actionbar_normal_v2_bg;
}
