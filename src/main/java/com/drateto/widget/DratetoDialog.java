/*
 * Collects a dialog's title, message, content view, two optional buttons and cancel and key
 * listeners in FinanceDialogBuilder, then create() turns them into a DratetoDialog. Each button
 * label is paired with an action string, and one action listener maps the chosen action back to
 * the matching DialogInterface click listener. The overriding setters also pass their values to
 * the parent builder, so show() and create() draw on separately kept state.
 */
package com.drateto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog: a title, a content view (the order confirmation, ...) and up to two buttons,
 * built with its FinanceDialogBuilder. It is an ActionDialog, so the order pages that keep their
 * confirmation as an ActionDialog (the option and futures pages of order style 3) hold it too.
 */
public class DratetoDialog extends ActionDialog {

    public DratetoDialog(Context context) {
        // No title, no buttons and no action listener, so the dialog reports no actions.
        this(context, null, new String[0], new String[0], null);
    }

    /** A title and one button per label, each reporting its action to listener. */
    public DratetoDialog(Context context, String title, String[] labels, String[] actions, OnActionListener listener) {
        super(context, title, labels, actions, listener);
    }

    /** Builds a DratetoDialog; create() hands it out ready to show. */
    public static class FinanceDialogBuilder extends com.drateto.widget.ActionDialog.FinanceDialogBuilder {
        /**
         * Copies of what the setters received; only create() reads them, while show() uses the
         * parent builder's own state.
         */
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private DialogInterface.OnCancelListener cancelListener;
        private View content;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnKeyListener keyListener;

        public FinanceDialogBuilder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public FinanceDialogBuilder setTitle(String title) {
            super.setTitle(title);
            this.title = title;
            return this;
        }

        @Override
        public FinanceDialogBuilder setMessage(String message) {
            super.setMessage(message);
            this.message = message;
            return this;
        }

        @Override
        public FinanceDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            super.setOnCancelListener(listener);
            this.cancelListener = listener;
            return this;
        }

        /** A message dialog (title, message, buttons) shown at once. */
        @Override
        public AlertDialog show() {
            // Goes through the parent builder, which got the title, message, cancel listener, view
            // and buttons through the super calls in the setters; create() is not involved.
            return super.show();
        }

        /** The dialog's content (shown under the title). */
        public FinanceDialogBuilder setTitleView(View view) {
            // Only recorded for create(), unlike setView, which also hands the view to the parent
            // builder.
            this.content = view;
            return this;
        }

        public FinanceDialogBuilder setView(View view) {
            super.setView(view);
            return setTitleView(view);
        }

        public FinanceDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public FinanceDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        @Override
        public FinanceDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public FinanceDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public DratetoDialog create() {
            java.util.List<String> labels = new java.util.ArrayList<String>();
            java.util.List<String> actions = new java.util.ArrayList<String>();
            // The positive button comes first with action "OK", then the negative with
            // ACTION_CANCEL; with both set, labels are [positive, negative] and actions ["OK",
            // ACTION_CANCEL]. A button whose text was never set is left out, so with neither set
            // the dialog has no buttons.
            if (positiveText != null) {
                labels.add(positiveText.toString());
                actions.add("OK");
            }
            if (negativeText != null) {
                labels.add(negativeText.toString());
                actions.add(ACTION_CANCEL);
            }
            DratetoDialog dialog = new DratetoDialog(context, title == null ? null : title.toString(),
                    labels.toArray(new String[0]), actions.toArray(new String[0]), new OnActionListener() {
                        @Override
                        public void onAction(ActionDialog d, String action) {
                            // The dialog closes before the listener runs; any action other than
                            // "OK" goes to the negative listener with BUTTON_NEGATIVE, and a
                            // missing listener only closes it.
                            d.dismiss();
                            boolean ok = "OK".equals(action);
                            DialogInterface.OnClickListener listener = ok ? positiveListener : negativeListener;
                            if (listener != null) {
                                listener.onClick(d, ok ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
                            }
                        }
                    });
            if (content != null) {
                // A view can have only one parent, and adding one that still has a parent throws,
                // so the content is first taken out of its old layout.
                if (content.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) content.getParent()).removeView(content);
                }
                dialog.addBodyView(content);
            }
            // The message becomes its own TextView, added after the content view.
            if (message != null) {
                android.widget.TextView text = new android.widget.TextView(context);
                text.setText(message);
                dialog.addBodyView(text);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            // Always applied, so without a setCancelable call the dialog stays cancelable (the
            // field starts as true).
            dialog.setCancelable(cancelable);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }
    }
}
