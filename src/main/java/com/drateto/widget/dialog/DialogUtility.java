package com.drateto.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The dialogs of DialogHelper under the name some pages use. */
public final class DialogUtility {

    private DialogUtility() {
    }

    public static AlertDialog createAlertDialog(Context context, String message) {
        return DialogHelper.createAlertDialog(context, message);
    }

    public static AlertDialog createAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return DialogHelper.createAlertDialog(context, message, listener);
    }

    /** Shows message with one confirming button that closes it. */
    public static AlertDialog showSimpleAlertDialog(Context context, String message) {
        AlertDialog dialog = DialogHelper.createAlertDialog(context, message);
        dialog.show();
        return dialog;
    }
}
