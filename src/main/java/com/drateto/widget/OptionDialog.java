/*
 * Builds a dialog with no window title bar, holding a title text over an option list, and fills it
 * through the nested builder. The builder only stores its settings; create makes the dialog, sets
 * the title, then the items and listener, and switches the list to check marks last when multi
 * choice is on. A null title or null items give a hidden title and an empty list.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog that lists options under a title; a tap on one reports its position to the listener,
 * which decides whether the dialog closes. Built with OptionDialogBuilder.
 */
public class OptionDialog extends Dialog {

    private final TextView titleView;
    private final ListView listView;

    public OptionDialog(Context context) {
        super(context);
        // The feature request must come before setContentView, since Android refuses window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Twelve density-independent pixels turned into pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(18);
        listView = new ListView(context);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // GONE removes the title row from the layout, so an untitled dialog starts straight with
        // the list.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
        // A null array is swapped for an empty one, so the list shows no rows.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
        listView.setOnItemClickListener(listener);
    }

    /** Shows items with check marks (several may be ticked); the item listener stays. */
    public void setMultiChoiceItems(String[] items) {
        // Replaces the adapter that setItems built but keeps its click listener, so a tap both
        // toggles a check mark and reports the position.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice,
                items == null ? new String[0] : items));
    }

    public static class OptionDialogBuilder {
        private final Context context;
        private String title;
        private String[] items;
        private AdapterView.OnItemClickListener listener;
        private boolean multiChoice;

        public OptionDialogBuilder(Context context) {
            this.context = context;
        }

        public OptionDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OptionDialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        /** With multi choice the list keeps a check mark on each option tapped. */
        public OptionDialogBuilder setMultiChoice(boolean multiChoice) {
            this.multiChoice = multiChoice;
            return this;
        }

        public Dialog create() {
            OptionDialog dialog = new OptionDialog(context);
            dialog.setTitle(title);
            // setItems must run before setMultiChoiceItems, because the second call swaps only the
            // adapter and relies on the listener set here.
            dialog.setItems(items, listener);
            if (multiChoice) {
                dialog.setMultiChoiceItems(items);
            }
            return dialog;
        }
    }
}
