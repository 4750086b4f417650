package com.drateto.trade.account;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The account drop-down that floats over the trade pages (TradeHost.createAccountView).
 */
public class FloatingWindow extends PopupWindow {

    public FloatingWindow(Context context) {
        super(context);
    }
}
