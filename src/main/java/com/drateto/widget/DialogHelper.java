package com.drateto.widget;

import android.content.Context;
import android.widget.AdapterView;

/**
 * Builds the app's list dialogs. The caller shows them.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** A list of choices with a title. */
    public static ActionDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                AdapterView.OnItemClickListener listener) {
        return new ActionDialog(context, title, items, cancelable, listener);
    }

    /** The list dialog under the name some pages use. */
    public static final class ListDialog {

        private ListDialog() {
        }

        public static ActionDialog create(Context context, String[] items, String title, boolean cancelable,
                                          AdapterView.OnItemClickListener listener) {
            return createListDialog(context, items, title, cancelable, listener);
        }
    }

    /** The standard dialogs (com.drateto.widget.dialog.DialogHelper) reached through this name. */
    public static final com.drateto.widget.dialog.DialogHelper DialogHelper = com.drateto.widget.dialog.DialogHelper.helper;
}
