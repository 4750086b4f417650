package com.drateto.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's standard dialogs. The caller shows them.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * A two-button confirmation that can only be closed through its buttons.
     */
    public static AlertDialog createConfirmDialog(Context context, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .create();
    }

    /** A message with one confirming button that closes it. */
    public static AlertDialog createAlertDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
