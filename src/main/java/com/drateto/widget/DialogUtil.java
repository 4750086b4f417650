package com.drateto.widget;

/**
 * The app's standard dialogs reached through the name some pages use:
 * DialogUtil.DialogHelper.createMessageDialog(...) and the other builders of
 * com.drateto.widget.dialog.DialogHelper.
 */
public final class DialogUtil {

    /** The standard dialogs (their methods are static). */
    public static final com.drateto.widget.dialog.DialogHelper DialogHelper = com.drateto.widget.dialog.DialogHelper.helper;

    private DialogUtil() {
    }
}
