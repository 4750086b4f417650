/*
 * Handles a tap in the list dialog that SelectionDialogOpener shows: the tapped position indexes
 * the opener's selectedOptions, the page formats and applies that entry, then the dialog is
 * dismissed.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final SelectionDialogOpener opener;

    DialogItemClickListener(SelectionDialogOpener opener) {
        this.opener = opener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        SelectionDialogOpener selectionDialogOpener = this.opener;
        selectionDialogOpener.page.applySelection(selectionDialogOpener.page.formatOption(selectionDialogOpener.selectedOptions[i]));
        this.opener.page.dialog.dismiss();
    }
}
