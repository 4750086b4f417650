/*
 * Opens a list dialog of labels for the page's current order mode; OptionItemClickListener handles
 * the chosen row and reads back options.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.widget.dialog.DialogHelper;

class OptionDialogClickListener implements View.OnClickListener {

    final FuturesOptionStopPage outer;
    String[] options;

    OptionDialogClickListener(FuturesOptionStopPage page) {
        this.outer = page;
    }

    @Override
    public void onClick(View v) {
        // options is refilled on each click so positions in the dialog match these labels.
        options = outer.getLabels(outer.orderMode);
        outer.actionDialog = DialogHelper.createListDialog(outer.activity, options,
                ACCInfo.translate("MSG_FUNC"), false, new OptionItemClickListener(this));
        outer.actionDialog.show();
    }

}
