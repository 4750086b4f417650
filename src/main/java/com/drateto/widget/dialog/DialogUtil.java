package com.drateto.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Message dialogs under the name some pages use (see DialogHelper); the caller shows them. */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** A message with one confirming button that closes it. */
    public static AlertDialog createMessageDialog(Context context, String message) {
        return DialogHelper.createAlertDialog(context, message);
    }
}
