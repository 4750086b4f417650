/*
 * Opens a list dialog when its view is clicked: the page's listType (0 to 3) picks one of its four
 * item arrays, and the dialog is built with a DialogItemClickListener bound to this opener, stored
 * on the page and shown. The chosen array stays in selectedOptions so the item listener can index
 * into it.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.widget.dialog.DialogHelper;

class SelectionDialogOpener implements View.OnClickListener {
    final TradeOrderPage page;
    String[] selectedOptions;

    SelectionDialogOpener(TradeOrderPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Cleared first, so a listType outside 0 to 3 passes null to the dialog instead of the
        // previous list.
        this.selectedOptions = null;
        if (this.page.listType == 0) {
            this.selectedOptions = this.page.items0;
        } else if (this.page.listType == 1) {
            this.selectedOptions = this.page.items1;
        } else if (this.page.listType == 2) {
            this.selectedOptions = this.page.items2;
        } else if (this.page.listType == 3) {
            this.selectedOptions = this.page.items3;
        }
        BaseTrade baseTrade = this.page;
        baseTrade.dialog = DialogHelper.createListDialog(baseTrade.activity, this.selectedOptions, ACCInfo.translate("MSG_FUNC"), false, new DialogItemClickListener(this));
        this.page.dialog.show();
    }
}
