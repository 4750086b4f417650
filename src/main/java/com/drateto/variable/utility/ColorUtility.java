package com.drateto.variable.utility;

/** ColorUtil under the name some pages use. */
public final class ColorUtility {

    private ColorUtility() {
    }

    public static int getColor(int key) {
        return ColorUtil.getColor(key);
    }
}
