package com.drateto.trade.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/** Dialogs of the trade pages. */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** Shows dialog at the bottom of the screen, as wide as the screen. */
    public static void show(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
