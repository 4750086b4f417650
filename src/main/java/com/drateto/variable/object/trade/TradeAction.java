package com.drateto.variable.object.trade;

/**
 * Something the trade side does for a page; refresh() runs it again.
 */
public interface TradeAction {

    void refresh();

    /** Shows the order settings panel of the trade side over the page's view. */
    void showOrderSetup(android.app.Activity activity, android.view.View anchor);
}
