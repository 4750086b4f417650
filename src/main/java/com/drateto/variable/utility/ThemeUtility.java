package com.drateto.variable.utility;

/** ColorUtil under the name some pages use. */
public final class ThemeUtility {

    private ThemeUtility() {
    }

    /** The colour of a colour key, or the drawable of a background key (see ColorUtil). */
    public static int getThemeValue(int key) {
        return ColorUtil.getThemeValue(key);
    }
}
