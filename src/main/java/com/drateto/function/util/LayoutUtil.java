package com.drateto.function.util;

import android.content.Context;

import com.drateto.variable.object.GlobalConfig;

/**
 * Which of a page's two layouts to use: build 3 has its own look (the v3 action bars with long
 * buttons and the second row layouts); every other build uses the first layouts.
 */
public final class LayoutUtil {

    private LayoutUtil() {
    }

    public static boolean useAlternativeLayout(Context context) {
        return GlobalConfig.buildNumber == 3;
    }
}
