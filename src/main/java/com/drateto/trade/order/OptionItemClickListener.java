/*
 * Applies the price mode for the label tapped in the option dialog and closes the dialog.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class OptionItemClickListener implements AdapterView.OnItemClickListener {

        final OptionDialogClickListener outer;

        OptionItemClickListener(OptionDialogClickListener listener) {
            this.outer = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            // position indexes the options filled by the latest dialog click; setPriceMode runs
            // only on a change, but the dialog is dismissed either way.
            int priceMode = outer.outer.getPriceMode(outer.options[position]);
            if (outer.outer.priceMode != priceMode) {
                outer.outer.setPriceMode(priceMode);
            }
            outer.outer.actionDialog.dismiss();
        }

}
