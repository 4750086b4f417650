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

    /** A one-button message (createMessageDialog) under the name the overseas speed order uses. */
    public static AlertDialog createDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }
}
