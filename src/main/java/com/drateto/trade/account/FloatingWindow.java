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

    /**
     * Moves and sizes the shown window: x, y in pixels, width and height in pixels or -1 to keep
     * them (as PopupWindow.update).
     */
    public void updateLayout(int x, int y, int width, int height) {
        update(x, y, width, height);
    }
}
