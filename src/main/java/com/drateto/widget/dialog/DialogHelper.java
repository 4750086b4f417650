package com.drateto.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import com.drateto.widget.ActionDialog;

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

    /** A list of choices with a title. */
    public static ActionDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                AdapterView.OnItemClickListener listener) {
        return new ActionDialog(context, title, items, cancelable, listener);
    }

    /**
     * A list of choices with a title; withCancel adds a cancel button, and cancelListener (may be
     * null) hears the dialog being cancelled (that button, back or an outside touch).
     */
    public static ActionDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                boolean withCancel, final android.view.View.OnClickListener cancelListener,
                                                AdapterView.OnItemClickListener listener) {
        ActionDialog dialog = createListDialog(context, items, title, cancelable, listener);
        if (withCancel) {
            dialog.addCancelButton(context.getString(android.R.string.cancel));
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelListener.onClick(null);
                }
            });
        }
        return dialog;
    }

    /** createListDialog under the screen detail's name. */
    public static ActionDialog createList(Context context, String[] items, String title, boolean cancelable,
                                          AdapterView.OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /** createListDialog under the name the futures order page of order style 2 uses. */
    public static ActionDialog createItemDialog(Context context, String[] items, String title, boolean cancelable,
                                                AdapterView.OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /**
     * A dialog around a view (the month list of a spread): the title, a text above and a text
     * below the view, and three buttons (positive, neutral, negative) that report to their
     * listeners; unless setAutoClose(false) a button also closes the dialog.
     */
    public static ActionDialog createListDialog(Context context, String header, String title, String footer,
                                                android.view.View body,
                                                String positiveText, final DialogInterface.OnClickListener positiveListener,
                                                String neutralText, final DialogInterface.OnClickListener neutralListener,
                                                String negativeText, final DialogInterface.OnClickListener negativeListener) {
        ActionDialog dialog = new ActionDialog(context, title, new String[]{positiveText, neutralText, negativeText},
                new String[]{"OK", "RESET", ActionDialog.ACTION_CANCEL}, new ActionDialog.OnActionListener() {
                    @Override
                    public void onAction(ActionDialog d, String action) {
                        DialogInterface.OnClickListener listener;
                        int which;
                        if ("OK".equals(action)) {
                            listener = positiveListener;
                            which = DialogInterface.BUTTON_POSITIVE;
                        } else if ("RESET".equals(action)) {
                            listener = neutralListener;
                            which = DialogInterface.BUTTON_NEUTRAL;
                        } else {
                            listener = negativeListener;
                            which = DialogInterface.BUTTON_NEGATIVE;
                        }
                        if (listener != null) {
                            listener.onClick(d, which);
                        }
                        if (d.isAutoClose()) {
                            d.dismiss();
                        }
                    }
                });
        // addBodyView puts each view right under the title, so they are added bottom first
        if (footer != null && footer.length() > 0) {
            android.widget.TextView footerView = new android.widget.TextView(context);
            footerView.setText(footer);
            dialog.addBodyView(footerView);
        }
        if (body.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) body.getParent()).removeView(body);
        }
        dialog.addBodyView(body);
        if (header != null && header.length() > 0) {
            android.widget.TextView headerView = new android.widget.TextView(context);
            headerView.setText(header);
            dialog.addBodyView(headerView);
        }
        return dialog;
    }

    /** An error message with one confirming button (same as createAlertDialog). */
    public static AlertDialog createErrorDialog(Context context, String message) {
        return createAlertDialog(context, message);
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

    /**
     * A two-button confirmation that closes on its buttons, and on back or an outside touch runs
     * cancelListener.
     */
    public static AlertDialog createConfirmDialog(Context context, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener,
                                                  DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener)
                .setCancelable(true)
                .create();
        return dialog;
    }

    /** createConfirmDialog with a cancel listener, under the name some pages use; the caller shows it. */
    public static AlertDialog showConfirm(Context context, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener);
    }

    /** The confirmation dialogs under the name some pages use. */
    public static final class Factory {

        private Factory() {
        }

        /** Shows dialog (when its activity is still running); listener (may be null) hears its dismissal. */
        public static android.app.Dialog showDialog(android.app.Dialog dialog, DialogInterface.OnDismissListener listener) {
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            Context context = dialog.getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (!(context instanceof android.app.Activity) || !((android.app.Activity) context).isFinishing()) {
                dialog.show();
            }
            return dialog;
        }

        public static AlertDialog createConfirmDialog(Context context, String message,
                                                      String positiveText, DialogInterface.OnClickListener positiveListener,
                                                      String negativeText, DialogInterface.OnClickListener negativeListener,
                                                      DialogInterface.OnCancelListener cancelListener) {
            return DialogHelper.createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                    negativeListener, cancelListener);
        }

        /** A message with one confirming button that runs listener (null closes it). */
        public static AlertDialog createAlertDialog(Context context, String message,
                                                    DialogInterface.OnClickListener listener) {
            return DialogHelper.createAlertDialog(context, message, listener);
        }

        /** A menu dialog from a bundle ("title", "menu"). */
        public static ActionDialog createListDialog(Context context, android.os.Bundle config,
                                                    AdapterView.OnItemClickListener listener) {
            return createMenuDialog(context, config, listener, -1);
        }

        /** A menu dialog from a bundle ("title", "menu") that can be cancelled or not. */
        public static ActionDialog createListDialog(Context context, android.os.Bundle config, boolean cancelable,
                                                    AdapterView.OnItemClickListener listener) {
            ActionDialog dialog = createMenuDialog(context, config, listener, -1);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** A message with one confirming button that closes it. */
        public static AlertDialog createMessageDialog(Context context, String message) {
            return DialogHelper.createMessageDialog(context, message);
        }

        /** A message with one confirming button that runs listener (null closes it). */
        public static AlertDialog createMessageDialog(Context context, String message,
                                                      DialogInterface.OnClickListener listener) {
            return DialogHelper.createMessageDialog(context, message, listener);
        }

        /** The titled one-button alert (second finance list page); cancelable says whether back closes it. */
        public static AlertDialog createAlertDialog(Context context, int icon, String title, String message,
                                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                                    boolean cancelable) {
            return DialogHelper.show(context, icon, title, message, positiveText, positiveListener, cancelable);
        }

        /** createMessageDialog under the name the double stock detail frame uses. */
        public static AlertDialog createMessage(Context context, String message) {
            return DialogHelper.createMessageDialog(context, message);
        }

        /** A list of choices with a title: the items before the title. */
        public static ActionDialog createTitledListDialog(Context context, String[] items, String title,
                                                          boolean cancelable, AdapterView.OnItemClickListener listener) {
            return DialogHelper.createListDialog(context, items, title, cancelable, listener);
        }

        /** A list of choices with a title: the title before the items. */
        public static ActionDialog createListDialog(Context context, String title, String[] items,
                                                    boolean cancelable, AdapterView.OnItemClickListener listener) {
            return DialogHelper.createListDialog(context, items, title, cancelable, listener);
        }

        /** A menu dialog from a bundle with row `selected` marked; mode 0 is a single choice. */
        public static ActionDialog createSingleChoiceDialog(Context context, android.os.Bundle config,
                                                            AdapterView.OnItemClickListener listener, int mode, int selected) {
            return createMenuDialog(context, config, listener, selected);
        }
    }

    /** The plain dialogs under the name some pages use. */
    public static final class Dialogs {

        private Dialogs() {
        }

        /** A message with one confirming button that closes it. */
        public static AlertDialog createAlert(Context context, String message) {
            return createAlertDialog(context, message);
        }
    }


    /** A message with one confirming button that closes it; same as createAlertDialog. */
    public static AlertDialog createMessageDialog(Context context, String message) {
        return createAlertDialog(context, message);
    }

    /** A short message shown at the bottom of the screen (a toast); show() puts it there. */
    public static android.widget.Toast createToast(Context context, String message) {
        return android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
    }

    /** A message with one confirming button that runs listener. */
    public static AlertDialog createMessageDialog(Context context, String message,
                                                  DialogInterface.OnClickListener listener) {
        return createAlertDialog(context, message, listener);
    }

    /** A message with one confirming button that runs listener; it closes only through it. */
    public static AlertDialog createAlertDialog(Context context, String message,
                                                DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .create();
    }

    /** Shows a dialog on the given window background (e.g. a translucent dim). */
    public static void showDialog(android.app.Dialog dialog, android.graphics.drawable.Drawable background) {
        if (dialog.getWindow() != null && background != null) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
        dialog.show();
    }

    /** Same as showDialog. */
    public static void showWithBackground(android.app.Dialog dialog, android.graphics.drawable.Drawable background) {
        showDialog(dialog, background);
    }

    /** Same as createAlertDialog. */
    public static AlertDialog create(Context context, String message) {
        return createAlertDialog(context, message);
    }


    /** The helper under the name some pages call it through (its methods are static). */
    public static final DialogHelper helper = new DialogHelper();
    /** The helper under the names the news and web pages call it through. */
    public static final DialogHelper Companion = helper;
    public static final DialogHelper INSTANCE = helper;

    /** The titled one-button createAlertDialog under the finance list page's name (shown by the caller). */
    public static AlertDialog show(Context context, int icon, String title, String message, String positiveText,
                                   DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener, null, null, cancelable);
    }

    /** The titled createAlertDialog; cancelable says whether back closes it. */
    public static AlertDialog createAlertDialog(Context context, int icon, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener,
                                                boolean cancelable) {
        AlertDialog dialog = createAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Same as the titled createAlertDialog with cancelable. */
    public static AlertDialog createConfirmDialog(Context context, int icon, String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener,
                                                  boolean cancelable) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelable);
    }

    /** The titled two-button dialog; back closes it when cancelable, running cancelListener. */
    public static AlertDialog createConfirmDialog(Context context, int icon, String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener,
                                                  DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        AlertDialog dialog = createDialogWithCancel(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelListener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Same as the titled createAlertDialog (two buttons; closes only through them). */
    public static AlertDialog showConfirm(Context context, int icon, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener);
    }

    /** Same as the titled createAlertDialog with cancelable. */
    public static AlertDialog showConfirm(Context context, int icon, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, DialogInterface.OnClickListener negativeListener,
                                          boolean cancelable) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelable);
    }

    /**
     * An information dialog from a bundle: "title" and "message" (a web page's $INFO command),
     * with one button ("button", default 確定) that runs listener.
     */
    public static AlertDialog createInfoDialog(Context context, android.os.Bundle info,
                                               DialogInterface.OnClickListener listener) {
        return builder(context, -999, info.getString("title"), info.getString("message"))
                .setPositiveButton(info.getString("button", "確定"), listener)
                .create();
    }

    /** A message with one confirming button that closes it; same as createAlertDialog. */
    public static AlertDialog showAlert(Context context, String message) {
        return createAlertDialog(context, message);
    }

    /** A builder of the app's dialogs with a title, an icon and up to three buttons. */
    private static AlertDialog.Builder builder(Context context, int icon, String title, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // -999 (or any non-positive id) means no icon.
        if (icon > 0) {
            b.setIcon(icon);
        }
        if (title != null) {
            b.setTitle(title);
        }
        if (message != null) {
            b.setMessage(message);
        }
        return b;
    }

    /** A titled message with two buttons; it closes only through them. */
    public static AlertDialog createAlertDialog(Context context, int icon, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener) {
        return builder(context, icon, title, message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .create();
    }

    /** Same as the titled createAlertDialog. */
    public static AlertDialog createIconConfirmDialog(Context context, int icon, String title, String message,
                                                      String positiveText, DialogInterface.OnClickListener positiveListener,
                                                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** Same as the titled createAlertDialog. */
    public static AlertDialog createDialog(Context context, int icon, String title, String message,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** A titled message with two buttons; back or an outside touch runs cancelListener. */
    public static AlertDialog createDialogWithCancel(Context context, int icon, String title, String message,
                                                     String positiveText, DialogInterface.OnClickListener positiveListener,
                                                     String negativeText, DialogInterface.OnClickListener negativeListener,
                                                     DialogInterface.OnCancelListener cancelListener) {
        return builder(context, icon, title, message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener)
                .setCancelable(true)
                .create();
    }

    /** Same as createDialogWithCancel. */
    public static AlertDialog showConfirm(Context context, int icon, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnCancelListener cancelListener) {
        return createDialogWithCancel(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelListener);
    }

    /** A titled message with one button; cancelable says whether back closes it. */
    public static AlertDialog createMessageDialog(Context context, int icon, String title, String message,
                                                  String buttonText, DialogInterface.OnClickListener listener,
                                                  boolean cancelable) {
        return builder(context, icon, title, message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(cancelable)
                .create();
    }

    /** Same as the titled createMessageDialog. */
    public static AlertDialog showConfirm(Context context, int icon, String title, String message,
                                          String buttonText, DialogInterface.OnClickListener listener,
                                          boolean cancelable) {
        return createMessageDialog(context, icon, title, message, buttonText, listener, cancelable);
    }

    /** Same as the seven-argument createConfirmDialog (closes on back, running cancelListener). */
    public static AlertDialog createCancelableConfirmDialog(Context context, String message,
                                                            String positiveText, DialogInterface.OnClickListener positiveListener,
                                                            String negativeText, DialogInterface.OnClickListener negativeListener,
                                                            DialogInterface.OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener);
    }

    /** Same as the seven-argument createConfirmDialog. */
    public static AlertDialog createConfirmCancelDialog(Context context, String message,
                                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                                        String negativeText, DialogInterface.OnClickListener negativeListener,
                                                        DialogInterface.OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener);
    }

    /** Same as the seven-argument createConfirmDialog. */
    public static AlertDialog showFlashingDialog(Context context, String message,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener);
    }

    /** Same as the six-argument createConfirmDialog. */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** A titled dialog around a view (e.g. an input field) with two buttons. */
    public static AlertDialog createViewDialog(Context context, String title, android.view.View view,
                                               String positiveText, DialogInterface.OnClickListener positiveListener,
                                               String negativeText, DialogInterface.OnClickListener negativeListener) {
        return builder(context, -999, title, null)
                .setView(view)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /** Same as createViewDialog. */
    public static AlertDialog showInputDialog(Context context, String title, android.view.View view,
                                              String positiveText, DialogInterface.OnClickListener positiveListener,
                                              String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createViewDialog(context, title, view, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** Same as the seven-argument createConfirmDialog (settings' offline push prompt). */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener);
    }

    /** Same as the titled createAlertDialog. */
    public static AlertDialog createConfirmDialog(Context context, int icon, String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }


    /** A message with one confirming button that closes it; same as createAlertDialog. */
    public static AlertDialog createAlert(Context context, String message) {
        return createAlertDialog(context, message);
    }

    /** A message whose one button runs listener; same as createAlertDialog(context, message, listener). */
    public static AlertDialog createAlertWithAction(Context context, String message,
                                                    DialogInterface.OnClickListener listener) {
        return createAlertDialog(context, message, listener);
    }

    /** Shows a message whose one button runs listener. */
    public static AlertDialog showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = createAlertDialog(context, message, listener);
        dialog.show();
        return dialog;
    }

    /** The titled two-button dialog (createConfirmDialog) under the name the message pages use. */
    public static AlertDialog createConfirm(Context context, int icon, String title, String message,
                                            String positiveText, DialogInterface.OnClickListener positiveListener,
                                            String negativeText, DialogInterface.OnClickListener negativeListener,
                                            boolean cancelable) {
        return createConfirmDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelable);
    }

    /** A two-button confirmation that can only be closed through its buttons. */
    public static AlertDialog createConfirm(Context context, String message,
                                            String positiveText, DialogInterface.OnClickListener positiveListener,
                                            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * A list of choices described by a bundle: "title", "menu" (the labels) and "back" (the label
     * of the close button, shown as the title's suffix when given). selected marks the current
     * choice with a leading "✓ ".
     */
    public static ActionDialog createMenuDialog(Context context, android.os.Bundle config,
                                                AdapterView.OnItemClickListener listener, int selected) {
        String[] menu = config.getStringArray("menu");
        if (menu == null) {
            menu = new String[0];
        }
        String[] labels = new String[menu.length];
        for (int i = 0; i < menu.length; i++) {
            labels[i] = (i == selected ? "\u2713 " : "") + menu[i];
        }
        return new ActionDialog(context, config.getString("title", ""), labels, true, listener);
    }

    /** Same as createMenuDialog. */
    public static ActionDialog createListDialog(Context context, android.os.Bundle config,
                                                AdapterView.OnItemClickListener listener, int selected) {
        return createMenuDialog(context, config, listener, selected);
    }

    /** A list of choices with a title; the title before the items, as some pages pass them. */
    public static ActionDialog createListDialog(Context context, String title, String[] items, boolean cancelable,
                                                AdapterView.OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /**
     * A menu dialog from a bundle: "title", "menu" (the items); the listener gets the tapped row
     * and dismisses the dialog. It closes on back.
     */
    public static ActionDialog createMenuDialog(Context context, android.os.Bundle config,
                                                AdapterView.OnItemClickListener listener) {
        return createMenuDialog(context, config, listener, -1);
    }

    /** Same as createMenuDialog. */
    public static ActionDialog createListDialog(Context context, android.os.Bundle config,
                                                AdapterView.OnItemClickListener listener) {
        return createMenuDialog(context, config, listener, -1);
    }

    /** createMenuDialog with row `selected` marked; mode 0 is a single choice. */
    public static ActionDialog createListDialog(Context context, android.os.Bundle config,
                                                AdapterView.OnItemClickListener listener, int mode, int selected) {
        return createMenuDialog(context, config, listener, selected);
    }

    /** createMenuDialog; cancelable tells whether back closes it. */
    public static ActionDialog createMenuDialog(Context context, android.os.Bundle config, boolean cancelable,
                                                AdapterView.OnItemClickListener listener) {
        String[] menu = config.getStringArray("menu");
        return new ActionDialog(context, config.getString("title", ""), menu == null ? new String[0] : menu,
                cancelable, listener);
    }

    /**
     * A confirmation described by a bundle: "message", "title", "positive" and "negative" (the
     * button labels; the platform's OK and Cancel when missing).
     */
    public static AlertDialog createConfirmDialog(Context context, android.os.Bundle config,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(config.getString("message", ""));
        if (config.containsKey("title")) {
            builder.setTitle(config.getString("title"));
        }
        String positive = config.getString("positive");
        String negative = config.getString("negative");
        if (positive == null) {
            builder.setPositiveButton(android.R.string.ok, positiveListener);
        } else {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative == null) {
            builder.setNegativeButton(android.R.string.cancel, negativeListener);
        } else {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }

    /** A two-button confirmation (createConfirmDialog) under the name the message pages use. */
    public static AlertDialog createTwoButtonDialog(Context context, String message,
                                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                                    String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** The list pages' message dialog builder; the caller fills and shows it. */
    public static FinanceDialogBuilder createFinanceDialog(Context context) {
        return new FinanceDialogBuilder(context);
    }

    /** Same as the titled createAlertDialog with cancelable. */
    public static AlertDialog createConfirmDialogWithOption(Context context, int icon, String title, String message,
                                                            String positiveText, DialogInterface.OnClickListener positiveListener,
                                                            String negativeText, DialogInterface.OnClickListener negativeListener,
                                                            boolean cancelable) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelable);
    }

    /** A builder of the app's dialogs (title, message, buttons) for the caller to fill and show. */
    /**
     * A list dialog with three buttons (the spread month picker): the title, a caption row
     * (leftCaption over the left column, rightCaption over the right one), the list, then the
     * buttons. A button only tells its listener (which 0, 1, 2); the listener dismisses the dialog
     * when it is done, so a choice can keep it open.
     */
    public static ActionDialog createThreeButtonDialog(Context context, String leftCaption, String title,
                                                       String rightCaption, android.view.View list,
                                                       String first, final DialogInterface.OnClickListener firstListener,
                                                       String second, final DialogInterface.OnClickListener secondListener,
                                                       String third, final DialogInterface.OnClickListener thirdListener) {
        final DialogInterface.OnClickListener[] listeners = {firstListener, secondListener, thirdListener};
        ActionDialog dialog = new ActionDialog(context, title, new String[]{first, second, third},
                new String[]{"0", "1", "2"}, new ActionDialog.OnActionListener() {
                    @Override
                    public void onAction(ActionDialog d, String action) {
                        int which = Integer.parseInt(action);
                        if (listeners[which] != null) {
                            listeners[which].onClick(d, which);
                        }
                    }
                });
        android.widget.LinearLayout body = new android.widget.LinearLayout(context);
        body.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.widget.LinearLayout captions = new android.widget.LinearLayout(context);
        android.widget.TextView left = new android.widget.TextView(context);
        left.setText(leftCaption);
        android.widget.TextView right = new android.widget.TextView(context);
        right.setText(rightCaption);
        right.setGravity(android.view.Gravity.END);
        captions.addView(left, new android.widget.LinearLayout.LayoutParams(0,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        captions.addView(right, new android.widget.LinearLayout.LayoutParams(0,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        body.addView(captions);
        if (list != null) {
            body.addView(list);
        }
        dialog.addBodyView(body);
        return dialog;
    }

    /** An order confirmation builder (ActionDialog.Builder) under the name the option order page uses. */
    public static com.drateto.widget.ActionDialog.Builder newBuilder(Context context) {
        return new com.drateto.widget.ActionDialog.Builder(context);
    }

    public static com.drateto.widget.DratetoDialog.FinanceDialogBuilder createBuilder(Context context) {
        return new com.drateto.widget.DratetoDialog.FinanceDialogBuilder(context);
    }

    /** A message with one confirming button that runs listener (null closes it). */
    public static AlertDialog createAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        return createAlertDialog(context, message, listener);
    }

    /** Same as createMenuDialog. */
    public static ActionDialog createMenu(Context context, android.os.Bundle config,
                                          AdapterView.OnItemClickListener listener) {
        return createMenuDialog(context, config, listener, -1);
    }

    /** createMenuDialog with row `selected` marked; mode 0 is a single choice. */
    public static ActionDialog createCheckedMenu(Context context, android.os.Bundle config,
                                                 AdapterView.OnItemClickListener listener, int mode, int selected) {
        return createMenuDialog(context, config, listener, selected);
    }

        

    /** A list of choices with a title and a button of cancelText that closes it. */
    public static ActionDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                String cancelText, AdapterView.OnItemClickListener listener) {
        ActionDialog dialog = createListDialog(context, items, title, cancelable, listener);
        dialog.addCancelButton(cancelText);
        return dialog;
    }

    /** A message with one confirming button that closes it; same as createAlertDialog. */
    public static AlertDialog createDialog(Context context, String message) {
        return createAlertDialog(context, message);
    }

    /** A titled message with one button; cancelable tells whether back closes it. */
    public static AlertDialog createAlertDialog(Context context, int icon, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                boolean cancelable) {
        return createAlertDialog(context, icon, title, message, positiveText, positiveListener, null, null, cancelable);
    }

    /** helper under the name the detail quote uses. */
    public static final DialogHelper instance = helper;

    /**
     * The detail quote's notice: an ActionDialog showing title and message with one button, which
     * runs positiveListener (as the positive button) and closes the dialog; cancelable says
     * whether back closes it.
     */
    public static com.drateto.widget.ActionDialog createDialog(Context context, int icon, String title, String message,
                                                             String positiveText,
                                                             final DialogInterface.OnClickListener positiveListener,
                                                             boolean cancelable) {
        String text = message == null || message.length() == 0 ? title : title + "\n" + message;
        com.drateto.widget.ActionDialog dialog = new com.drateto.widget.ActionDialog(context, text,
                new String[] {positiveText}, new String[] {com.drateto.widget.ActionDialog.ACTION_CANCEL},
                new com.drateto.widget.ActionDialog.OnActionListener() {
                    @Override
                    public void onAction(com.drateto.widget.ActionDialog d, String action) {
                        if (positiveListener != null) {
                            positiveListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                        }
                        d.dismiss();
                    }
                });
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A confirmation described by a bundle (createConfirmDialog) under the name the message pages use. */
    public static AlertDialog createDialog(Context context, android.os.Bundle config,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener) {
        return createConfirmDialog(context, config, positiveListener, negativeListener);
    }

    /** A message with one confirming button (createAlertDialog); the caller shows it. */
    public static AlertDialog showAlertDialog(Context context, String message) {
        return createAlertDialog(context, message);
    }


    /**
     * The group menu of a list page: one row per group name (with its stock count when
     * groupStocks holds the group's codes under its name); picking a row asks listener, and the
     * menu closes when the listener handled it. extraItems adds rows after the groups (their keys
     * as labels) each with its own listener, told its index among the extra rows. cancelable says
     * whether back / a touch outside closes it; asMainMenu shows it across the screen's width.
     */
    public static ActionDialog createGroupMenu(Context context, String title, final String[] groupNames,
                                               java.util.Map<String, java.util.ArrayList<String>> groupStocks,
                                               boolean cancelable,
                                               final com.drateto.widget.menu.listener.GroupSelectListener listener,
                                               java.util.Map<String, ? extends com.drateto.widget.menu.listener.GroupSelectListener> extraItems,
                                               boolean asMainMenu) {
        final java.util.List<String> labels = new java.util.ArrayList<String>();
        final java.util.List<com.drateto.widget.menu.listener.GroupSelectListener> extras =
                new java.util.ArrayList<com.drateto.widget.menu.listener.GroupSelectListener>();
        final int groupCount = groupNames == null ? 0 : groupNames.length;
        for (int i = 0; i < groupCount; i++) {
            String name = groupNames[i] == null ? "" : groupNames[i];
            java.util.ArrayList<String> stocks = groupStocks == null ? null : groupStocks.get(name);
            labels.add(stocks == null ? name : name + " (" + stocks.size() + ")");
        }
        if (extraItems != null) {
            for (java.util.Map.Entry<String, ? extends com.drateto.widget.menu.listener.GroupSelectListener> e : extraItems.entrySet()) {
                labels.add(e.getKey());
                extras.add(e.getValue());
            }
        }
        final ActionDialog[] dialog = new ActionDialog[1];
        dialog[0] = new ActionDialog(context, title, labels.toArray(new String[0]), cancelable,
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                        boolean handled = position < groupCount
                                ? listener.onSelected(position)
                                : extras.get(position - groupCount).onSelected(position - groupCount);
                        if (handled && dialog[0].isShowing()) {
                            dialog[0].dismiss();
                        }
                    }
                });
        if (asMainMenu && dialog[0].getWindow() != null) {
            dialog[0].getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog[0];
    }

    /**
     * A list of choices with a title (title before the items); asMainMenu shows it across the
     * screen's width, as the main activity's menu (the classical list's group menu).
     */
    public static ActionDialog createListDialog(Context context, String title, String[] items, boolean cancelable,
                                                AdapterView.OnItemClickListener listener, boolean asMainMenu) {
        ActionDialog dialog = createListDialog(context, items, title, cancelable, listener);
        if (asMainMenu && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    // ---- futures/options order pages

    /** A list of choices (createListDialog) under the name the futures/options pages use. */
    public static ActionDialog showListDialog(Context context, String[] items, String title, boolean cancelable,
                                              AdapterView.OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /** A one-button message (createMessageDialog) under the name the futures/options pages use. */
    public static AlertDialog showMessageDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    /**
     * A dialog with a title, a line of description over a content view (a list, ...) and two
     * buttons; the caller shows it.
     */
    public static AlertDialog showCustomDialog(Context context, String title, String description, android.view.View content,
                                               String positiveText, DialogInterface.OnClickListener positiveListener,
                                               String negativeText, DialogInterface.OnClickListener negativeListener) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        if (description != null && description.length() > 0) {
            android.widget.TextView text = new android.widget.TextView(context);
            text.setText(description);
            layout.addView(text);
        }
        if (content != null) {
            if (content.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) content.getParent()).removeView(content);
            }
            layout.addView(content);
        }
        return new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    /** A short toast with message; the caller shows it. */
    public static android.widget.Toast makeToast(Context context, String message) {
        return android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
    }
    // ---- what the stock order page calls

    /** A builder of the order confirm dialog (ActionDialog.Builder). */
    public static com.drateto.widget.ActionDialog.Builder createActionDialogBuilder(android.app.Activity activity) {
        return new com.drateto.widget.ActionDialog.Builder(activity);
    }

    /** A message dialog with an OK button, not shown yet. */
    public static AlertDialog createOkDialog(android.app.Activity activity, String message) {
        return createMessageDialog(activity, message);
    }

    /** A titled message with one button (buttonText runs listener); cancelable says whether back closes it. */
    public static AlertDialog createAlert(Context context, int icon, String title, String message, String buttonText,
                                          DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog dialog = builder(context, icon, title, message)
                .setPositiveButton(buttonText, listener)
                .create();
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** createMessageDialog under the finance list's name. */
    public static AlertDialog createMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    // ---- e-vote pages

    /** A titled two-button confirmation that closes only through its buttons; the caller shows it. */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .create();
    }

    // ---------------------------------------------------------------- the login page's dialogs
    // (each built, not shown: the caller shows it)

    /** A message with two buttons: yes (first) and no. */
    public static android.app.AlertDialog showYesNoDialog(Context context, String message, String yesText,
            android.content.DialogInterface.OnClickListener yes, String noText,
            android.content.DialogInterface.OnClickListener no) {
        return new android.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(yesText, yes).setNegativeButton(noText, no).setCancelable(false).create();
    }

    /** A message with one OK button; cancelable says whether back closes it. */
    public static android.app.AlertDialog showOneButtonDialog(Context context, String message,
            android.content.DialogInterface.OnClickListener ok, boolean cancelable) {
        return new android.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), ok).setCancelable(cancelable).create();
    }

    /** An alert with an icon and one OK button. */
    public static android.app.AlertDialog showAlertDialog(Context context, String message, int icon,
            android.content.DialogInterface.OnClickListener ok) {
        return new android.app.AlertDialog.Builder(context).setIcon(icon).setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), ok).create();
    }

    /** The exit question: title, message and the button that exits (icon -999 for none). */
    public static android.app.AlertDialog showExitDialog(Context context, int icon, String title, String message,
            String exitText, android.content.DialogInterface.OnClickListener exit, boolean cancelable) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setPositiveButton(exitText, exit)
                .setNegativeButton(context.getString(android.R.string.cancel), null).setCancelable(cancelable);
        if (icon != -999) {
            builder.setIcon(icon);
        }
        return builder.create();
    }

    /** The summary of the hosts chosen by hand, with the button that goes on. */
    public static android.app.AlertDialog showDebugDialog(Context context, String text,
            android.content.DialogInterface.OnClickListener ok) {
        return new android.app.AlertDialog.Builder(context).setMessage(text)
                .setPositiveButton(context.getString(android.R.string.ok), ok).create();
    }

    /** A message whose one button runs listener; cancelable says whether back closes it (the stock detail's screenshot notice). */
    public static AlertDialog createAlertDialog(Context context, String message,
                                                DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog dialog = createAlertDialog(context, message, listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A builder of the order confirm dialog (ActionDialog.FinanceDialogBuilder) on context. */
    public static com.drateto.widget.ActionDialog.FinanceDialogBuilder create(Context context) {
        return new com.drateto.widget.ActionDialog.FinanceDialogBuilder(context);
    }
}
