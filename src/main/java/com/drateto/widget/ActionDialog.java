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
}
