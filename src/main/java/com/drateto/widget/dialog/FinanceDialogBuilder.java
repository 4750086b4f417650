/*
 * Collects a message dialog's settings in one AlertDialog.Builder, with each setter forwarding to
 * it and returning this so calls chain, then show() creates and displays the dialog.
 */
package com.drateto.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The list pages' message dialog: title, message, two buttons and a cancel listener; show() shows it. */
public class FinanceDialogBuilder {

    /**
     * Every setter writes into this one builder, so settings made before show() are the ones the
     * dialog gets.
     */
    private final AlertDialog.Builder builder;

    public FinanceDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public FinanceDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public FinanceDialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public FinanceDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public FinanceDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Fires when the dialog is cancelled, such as by back, not when a button dismisses it.
     */
    public FinanceDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    /**
     * Each call creates and displays a new dialog from the current settings.
     */
    public AlertDialog show() {
        return builder.show();
    }
}
