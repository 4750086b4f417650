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

    /** A titled message (e.g. an HTML notice) with one confirming button, shown at once. */
    public static AlertDialog showMessage(Context context, String title, CharSequence message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return dialog;
    }

    /** A titled message with one button; cancelable tells whether back closes it. */
    public static AlertDialog createAlertDialog(Context context, int icon, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                boolean cancelable) {
        return DialogHelper.createAlertDialog(context, icon, title, message, positiveText, positiveListener, cancelable);
    }

    /** A confirmation described by a bundle ("title", "message", "positive", "negative"). */
    public static AlertDialog createConfirmDialog(Context context, android.os.Bundle config,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {
        return DialogHelper.createConfirmDialog(context, config, positiveListener, negativeListener);
    }

    /** A long toast with message; the caller shows it. */
    public static android.widget.Toast createToast(Context context, String message) {
        return android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG);
    }
}
