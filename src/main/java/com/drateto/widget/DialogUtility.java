package com.drateto.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.drateto.widget.dialog.DialogHelper;

/** Message dialogs under the name some pages use (see DialogHelper); Companion holds the builders. */
public final class DialogUtility {

    public static final Companion Companion = new Companion();

    private DialogUtility() {
    }

    public static final class Companion {

        private Companion() {
        }

        /** A message with one confirming button that closes it; the caller shows it. */
        public AlertDialog createAlert(Context context, String message) {
            return DialogHelper.createAlertDialog(context, message);
        }
    }
}
