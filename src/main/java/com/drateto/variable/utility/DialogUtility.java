package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.widget.dialog.DialogHelper;

/** Message dialogs under the name some pages use (see DialogHelper). */
public final class DialogUtility {

    private DialogUtility() {
    }

    /** Shows the message in a dialog with one confirming button; nothing for an empty message. */
    public static void showMessage(Context context, String message) {
        if (context == null || message == null || message.length() == 0) {
            return;
        }
        DialogHelper.createAlertDialog(context, message).show();
    }
}
