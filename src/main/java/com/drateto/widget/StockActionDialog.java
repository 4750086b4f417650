package com.drateto.widget;

import android.app.Activity;

/**
 * The action menu of a stock named by {code, market, name} (ActionMenuView); enabled offers the
 * trade actions.
 */
public class StockActionDialog extends ActionMenuView {

    public StockActionDialog(Activity activity, String[] item, boolean enabled) {
        super(activity, item.length > 2 ? item[2] + " " + item[0] : item[0], enabled);
    }

}
