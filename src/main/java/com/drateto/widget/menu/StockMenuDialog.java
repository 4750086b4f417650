package com.drateto.widget.menu;

import android.app.Activity;

import com.drateto.widget.StockActionDialog;

/**
 * The action menu of a stock named by {code, market, name} as the message pages open it
 * (a StockActionDialog); enabled offers the trade actions. Its size follows the screen's height.
 */
public class StockMenuDialog extends StockActionDialog {

    public StockMenuDialog(Activity activity, String[] item, boolean enabled) {
        super(activity, item, enabled);
    }

    /** Size factor: the screen's height in inches divided by 3. */
    public void setHeightScale(float heightScale) {
        setScale(heightScale);
    }

    public void showMenu() {
        show();
    }
}
