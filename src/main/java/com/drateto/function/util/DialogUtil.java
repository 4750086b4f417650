package com.drateto.function.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message dialogs of the app.
 */
public class DialogUtil {

    /**
     * Shows the trade side's text under key (TradeManager.session), with extra after it, in a
     * dialog with one OK button; listener (may be null) hears the button.
     */
    public static AlertDialog showDialog(android.app.Activity activity, String key, String extra,
                                         com.drateto.variable.object.IFunction host,
                                         android.content.DialogInterface.OnClickListener listener) {
        String text = com.drateto.variable.object.trade.TradeManager.session.getMessage(key);
        if (text.length() == 0) {
            text = key;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(extra == null || extra.length() == 0 ? text : text + "\n" + extra)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        dialog.show();
        return dialog;
    }

    /** Shows message in a dialog with one OK button that closes it; returns the dialog. */
    public static AlertDialog showAlert(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** showDialog under the name the double stock detail frame uses. */
    public static AlertDialog show(android.app.Activity activity, String key, String extra,
                                   com.drateto.variable.object.IFunction host,
                                   android.content.DialogInterface.OnClickListener listener) {
        return showDialog(activity, key, extra, host, listener);
    }
}
