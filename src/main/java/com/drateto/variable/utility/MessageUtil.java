package com.drateto.variable.utility;

import android.content.Context;

/** Short messages to the user, shown as a toast. */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void showMessage(Context context, String message) {
        ToastUtil.showMessage(context, message);
    }
}
