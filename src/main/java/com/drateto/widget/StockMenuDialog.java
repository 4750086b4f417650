package com.drateto.widget;

import android.app.Activity;

/**
 * The action menu of a stock named in a message ({code, market, name}): its title is the stock's
 * name; tradable adds the buy and sell actions.
 */
public class StockMenuDialog extends ActionMenuView {

    private final String[] stock;

    public StockMenuDialog(Activity activity, String[] stock, boolean tradable) {
        super(activity, stock != null && stock.length > 2 ? stock[2] + " " + stock[0] : "", tradable);
        this.stock = stock == null ? new String[0] : stock.clone();
    }

    /** The menu's height as a share of the screen; same as setScale. */
    public void setHeightScale(float scale) {
        setScale(scale);
    }

    /** Shows the menu; same as show. */
    public void showMenu() {
        show();
    }

    /** {code, market, name} of the stock. */
    public String[] getStock() {
        return stock.clone();
    }
}
