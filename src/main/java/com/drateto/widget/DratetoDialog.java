package com.drateto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog: a title, a content view (the order confirmation, ...) and up to two buttons,
 * built with its FinanceDialogBuilder.
 */
public class DratetoDialog extends AlertDialog {

    public DratetoDialog(Context context) {
        super(context);
    }

    /** Builds a DratetoDialog; create() hands it out ready to show. */
    public static class FinanceDialogBuilder extends com.drateto.widget.ActionDialog.FinanceDialogBuilder {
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
            this.title = title;
            return this;
        }

        @Override
        public FinanceDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public FinanceDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        @Override
        public AlertDialog show() {
            DratetoDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /** The dialog's content (shown under the title). */
        public FinanceDialogBuilder setTitleView(View view) {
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
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        @Override
        public FinanceDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public FinanceDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public DratetoDialog create() {
            DratetoDialog dialog = new DratetoDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (content != null) {
                if (content.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) content.getParent()).removeView(content);
                }
                dialog.setView(content);
            }
            dialog.setCancelable(cancelable);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }
    }
}
