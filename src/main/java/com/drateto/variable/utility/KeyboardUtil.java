package com.drateto.variable.utility;

import android.content.Context;
import android.view.View;

/** Hides the soft keyboard of a field (FunctionUtil.hideKeyboard) under the name the stock order page uses. */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void hideSoftInput(Context context, View view) {
        com.drateto.function.util.FunctionUtil.hideSoftInput(context, view);
    }
}
