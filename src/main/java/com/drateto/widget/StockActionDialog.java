package com.drateto.widget;

import android.app.Activity;
import android.view.View;

/**
 * The action menu of a stock named by {code, market, name} (ActionMenuView); enabled offers the
 * trade actions. The order page builds it empty and names it with setup; its listener names
 * (buy, sell, add, detail, trend, finance) are the menu's.
 */
public class StockActionDialog extends ActionMenuView {

    public StockActionDialog(Activity activity, String[] item, boolean enabled) {
        super(activity, item.length > 2 ? item[2] + " " + item[0] : item[0], enabled);
    }

    /** An empty menu; setup names it. */
    public StockActionDialog(Activity activity) {
        super(activity, "", false);
    }

    /**
     * Names the menu: data is {market, name, code, title} (the title when given, else name and
     * code); enabled offers the trade actions. mode 1 is the order page's quote menu.
     */
    public void setup(int mode, String[] data, boolean enabled) {
        String name = data.length > 1 ? data[1] : "";
        String code = data.length > 2 ? data[2] : "";
        String heading = data.length > 3 && data[3] != null && data[3].length() > 0 ? data[3] : (name + " " + code).trim();
        setMenuTitle(heading);
        this.enabled = enabled;
    }

    public void setOnBuyListener(View.OnClickListener l) {
        setFirstOptionalListener(l);
    }

    public void setOnSellListener(View.OnClickListener l) {
        setSecondOptionalListener(l);
    }

    public void setOnAddListener(View.OnClickListener l) {
        setOnFavoriteClickListener(l);
    }

    public void setOnDetailListener(View.OnClickListener l) {
        setOnDetailClickListener(l);
    }

    public void setOnTrendListener(View.OnClickListener l) {
        setOnTrendClickListener(l);
    }

    public void setOnFinanceListener(View.OnClickListener l) {
        setOnFinanceClickListener(l);
    }
}
