package com.drateto.widget;

import android.app.Activity;

/**
 * The action menu of a stock named by {code, name, market} (ActionMenuView); enabled offers the
 * trade actions.
 */
public class StockDialog extends ActionMenuView {

    public StockDialog(Activity activity, String[] item, boolean enabled) {
        super(activity, item.length > 1 ? item[1] + " " + item[0] : item[0], enabled);
    }
}
