package com.drateto.widget.message;

import android.content.Context;

import com.drateto.widget.dialog.DialogHelper;

/**
 * A message shown in a dialog with one confirming button (the app's message dialog,
 * DialogHelper.createMessageDialog); show() puts it on screen.
 */
public final class MessageBox {

    private MessageBox() {
    }

    public static android.app.AlertDialog create(Context context, String message) {
        return DialogHelper.createMessageDialog(context, message);
    }
}
