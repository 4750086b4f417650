package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog with a title and one button per action. A tap reports the button's action code to the
 * listener; the listener decides whether the dialog closes.
 */
public class ActionDialog extends Dialog {

    public static final String ACTION_EXIT = "EXIT";
    public static final String ACTION_CANCEL = "CANCEL";

    /** Told which action the user chose. */
    public interface OnActionListener {
        void onAction(ActionDialog dialog, String action);
    }

    private final String[] actions;
    private final LinearLayout content;
    private String chosenAction;
    /** Whether a button closes the dialog by itself (false: its listener decides, e.g. a form that can refuse). */
    private boolean autoClose = true;

    public ActionDialog(Context context, String title, String[] labels, String[] actions, final OnActionListener listener) {
        super(context);
        this.actions = actions.clone();
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < labels.length && i < actions.length; i++) {
            final String action = actions[i];
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setTag(action);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosenAction = action;
                    if (listener != null) {
                        listener.onAction(ActionDialog.this, action);
                    } else {
                        dismiss();
                    }
                }
            });
            content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }

    /**
     * A list dialog: one row per item; a tap on a row reports it to the listener (the listener
     * dismisses the dialog when it is done with it).
     */
    public ActionDialog(Context context, String title, String[] items, boolean cancelable,
                        AdapterView.OnItemClickListener listener) {
        super(context);
        this.actions = items == null ? new String[0] : items.clone();
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, this.actions));
        list.setOnItemClickListener(listener);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setContentView(content);
    }

    /** Puts view under the title, above the buttons (the list of a three-button list dialog). */
    public void addBodyView(View view) {
        content.addView(view, Math.min(1, content.getChildCount()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** setCanceledOnTouchOutside under the name the futures order page uses. */
    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    /** The action codes of the buttons (or the items of a list dialog), in order. */
    public String[] getActions() {
        return actions.clone();
    }

    /** The action of the last tapped button, or null before any tap. */
    public String getChosenAction() {
        return chosenAction;
    }

    /** Taps the button of the action, as the user would. Returns false when there is no such button. */
    public boolean performAction(String action) {
        View button = content.findViewWithTag(action);
        return button != null && button.performClick();
    }

    /** Adds a button of text below the content that cancels the dialog (no button for an empty text). */
    public void addCancelButton(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Builds an ActionDialog with a view under its title and an OK / a cancel button (the order
     * confirm of the stock order page). A button closes the dialog, then tells its listener.
     */
    public static class Builder {
        private final Context context;
        private String title = "";
        private View view;
        private boolean cancelable = true;
        private String positive;
        private String negative;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private android.content.DialogInterface.OnClickListener negativeListener;
        private android.content.DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title == null ? "" : title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
            negative = text;
            negativeListener = listener;
            return this;
        }

        public Builder setOnKeyListener(android.content.DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        // ---- the names the option / futures order pages (order style 2) use

        public Builder setView(View view) {
            return setContentView(view);
        }

        /** The dialog built; with sided, its content takes the buy (buy) or sell background of the order. */
        public Dialog create(boolean sided, boolean buy) {
            Dialog dialog = create();
            if (sided && dialog instanceof ActionDialog) {
                ((ActionDialog) dialog).content.setBackgroundColor(context.getResources().getColor(buy
                        ? com.dralavia.R.color.tradestock_background_buy : com.dralavia.R.color.tradestock_background_sell));
            }
            return dialog;
        }

        public Dialog create() {
            java.util.List<String> labels = new java.util.ArrayList<>();
            java.util.List<String> codes = new java.util.ArrayList<>();
            if (positive != null) {
                labels.add(positive);
                codes.add("OK");
            }
            if (negative != null && negative.length() > 0) {
                labels.add(negative);
                codes.add(ACTION_CANCEL);
            }
            ActionDialog dialog = new ActionDialog(context, title, labels.toArray(new String[0]),
                    codes.toArray(new String[0]), new OnActionListener() {
                        @Override
                        public void onAction(ActionDialog d, String action) {
                            d.dismiss();
                            boolean ok = "OK".equals(action);
                            android.content.DialogInterface.OnClickListener listener = ok ? positiveListener : negativeListener;
                            if (listener != null) {
                                listener.onClick(d, ok ? android.content.DialogInterface.BUTTON_POSITIVE
                                        : android.content.DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
            if (view != null) {
                dialog.content.addView(view, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setCancelable(cancelable);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }
    }

    /**
     * Builds a dialog around a view of the caller's (the login page's manual IP settings): build()
     * gives an ActionDialog showing it.
     */
    public static class FinanceDialogBuilder extends com.drateto.widget.dialog.FinanceDialogBuilder {
        private final Context builderContext;
        private View view;
        private boolean cancelable = true;
        private android.content.DialogInterface.OnKeyListener keyListener;
        private String title;
        private String positiveText;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private android.content.DialogInterface.OnClickListener negativeListener;

        public FinanceDialogBuilder(Context context) {
            super(context);
            builderContext = context;
        }

        @Override
        public com.drateto.widget.dialog.FinanceDialogBuilder setTitle(String title) {
            this.title = title;
            return super.setTitle(title);
        }

        @Override
        public com.drateto.widget.dialog.FinanceDialogBuilder setPositiveButton(String text,
                android.content.DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return super.setPositiveButton(text, listener);
        }

        @Override
        public com.drateto.widget.dialog.FinanceDialogBuilder setNegativeButton(String text,
                android.content.DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return super.setNegativeButton(text, listener);
        }

        public FinanceDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /** setView under the name the stop-order page (v4) uses: the confirmation shown in the dialog. */
        public FinanceDialogBuilder setCustomView(View view) {
            return setView(view);
        }

        /** setView under the name the stock order page (StockOrderPage) uses: its order confirmation. */
        public FinanceDialogBuilder setHeaderView(View view) {
            return setView(view);
        }

        /** The dialog built; with sided, its content takes the buy (buy) or sell background of the order. */
        public Dialog create(boolean sided, boolean buy) {
            Dialog dialog = build();
            if (sided && dialog instanceof ActionDialog) {
                ((ActionDialog) dialog).content.setBackgroundColor(builderContext.getResources().getColor(buy
                        ? com.dralavia.R.color.tradestock_background_buy : com.dralavia.R.color.tradestock_background_sell));
            }
            return dialog;
        }

        public FinanceDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public FinanceDialogBuilder setOnKeyListener(android.content.DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /** build under the name the order pages use. */
        public Dialog create() {
            return build();
        }

        /**
         * An ActionDialog of the view; with a title or buttons (the order confirmation) the view sits
         * under the title and above the buttons, which report to their listeners and close it.
         */
        public Dialog build() {
            ActionDialog dialog;
            if (title != null || positiveText != null || negativeText != null) {
                java.util.List<String> labels = new java.util.ArrayList<>();
                java.util.List<String> codes = new java.util.ArrayList<>();
                if (positiveText != null) {
                    labels.add(positiveText);
                    codes.add("OK");
                }
                if (negativeText != null && negativeText.length() > 0) {
                    labels.add(negativeText);
                    codes.add(ACTION_CANCEL);
                }
                dialog = new ActionDialog(builderContext, title == null ? "" : title, labels.toArray(new String[0]),
                        codes.toArray(new String[0]), new OnActionListener() {
                            @Override
                            public void onAction(ActionDialog d, String action) {
                                d.dismiss();
                                boolean ok = "OK".equals(action);
                                android.content.DialogInterface.OnClickListener listener = ok ? positiveListener
                                        : negativeListener;
                                if (listener != null) {
                                    listener.onClick(d, ok ? android.content.DialogInterface.BUTTON_POSITIVE
                                            : android.content.DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });
                if (view != null) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    dialog.addBodyView(view);
                }
            } else {
                dialog = new ActionDialog(builderContext, null, new String[0], true, null);
                if (view != null) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    dialog.setContentView(view);
                }
            }
            dialog.setCancelable(cancelable);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }
    }
}
