package com.drateto.variable.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts under the name some pages use; see ToastUtil.
 */
public final class ToastUtility {

    private ToastUtility() {
    }

    /** A short toast of the message, for the caller to show. */
    public static Toast makeText(Context context, String message) {
        return ToastUtil.makeToast(context, message);
    }

    /** Shows the message at once. */
    public static void showMessage(Context context, String message) {
        ToastUtil.show(context, message);
    }

    /** Shows message briefly (same as showMessage). */
    public static void show(Context context, String message) {
        showMessage(context, message);
    }
}
