package com.drateto.variable.utility;

import android.content.Context;

/** Short messages to the user (ToastUtil), under the name some pages use. */
public class MessageUtility {

    /** Shows the message briefly (ToastUtil.showMessage). */
    public static void showMessage(Context context, String message) {
        ToastUtil.showMessage(context, message);
    }
}
