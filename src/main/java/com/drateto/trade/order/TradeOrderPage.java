package com.drateto.trade.order;

import android.view.View;

/**
 * An order page whose form has list choices (price kind, condition, trade type, ...): a button
 * opens the list of the choice in listType (items0 to items3) through SelectionDialogOpener, and
 * the tapped entry, formatted by formatOption, is applied to the form by applySelection.
 */
public abstract class TradeOrderPage extends BaseTrade {

    /** Which list the choice button opens (0 to 3). */
    protected int listType;
    protected String[] items0 = new String[0];
    protected String[] items1 = new String[0];
    protected String[] items2 = new String[0];
    protected String[] items3 = new String[0];

    /** Puts the picked entry into the form. */
    protected abstract void applySelection(String option);

    /** The entry as the form takes it: the label without the code some lists add after a space. */
    protected String formatOption(String option) {
        if (option == null) {
            return "";
        }
        String text = option.trim();
        int space = text.indexOf(' ');
        return space > 0 ? text.substring(0, space) : text;
    }

    /** Makes view open the list of listType when tapped. */
    protected void bindSelectionButton(View view, final int type) {
        final SelectionDialogOpener opener = new SelectionDialogOpener(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listType = type;
                opener.onClick(v);
            }
        });
    }
}
