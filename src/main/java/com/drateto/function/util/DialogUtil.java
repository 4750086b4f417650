package com.drateto.function.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message dialogs of the app.
 */
public class DialogUtil {

    /** Shows message in a dialog with one OK button that closes it; returns the dialog. */
    public static AlertDialog showAlert(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}
