package com.drateto.variable.object.trade;

/**
 * Something the trade side does for a page; refresh() runs it again.
 */
public interface TradeAction {

    void refresh();

    /** Shows the order settings of the trade side: the speed-order preference page, where they are kept. */
    default void showOrderSetup(android.app.Activity activity, android.view.View anchor) {
        if (activity instanceof com.drateto.variable.object.IFunction) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SpeedOrderPreference");
            ((com.drateto.variable.object.IFunction) activity).doFunctionEvent(bundle);
        }
    }

    // The buy and sell buttons of the news pages' stock menus

    /** Whether the trade side can order item: an item with a code and no error. */
    default boolean isTradable(com.drateto.variable.object.STKItem item) {
        return item != null && item.code != null && item.code.length() > 0 && item.error == null;
    }

    /**
     * Opens the order page for item: side 2 buys, 3 sells; kind is the item's order kind
     * (tradeType / tradeUnit), which the page picks for itself; oddLot orders odd lots on the
     * odd-lot page ("ODDLOT_Order" with "ODDDATA"), else board lots ("SO_Order" with "SODATA").
     * That data is the order frame's preset order as the stock order page reads it: code,
     * quantity, shares per lot, pay type (board lots 現股 "C", as the frame's own quote actions
     * send it), side (B / S), price (the item's "OrderPrice" as tapped); the empty fields are left
     * to the user.
     */
    default void startTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int side,
                            String kind, boolean oddLot) {
        if (!(activity instanceof com.drateto.variable.object.IFunction) || !isTradable(item)) {
            return;
        }
        String price = item.extras.getString("OrderPrice", "");
        android.os.Bundle config = new android.os.Bundle();
        config.putStringArray(oddLot ? "ODDDATA" : "SODATA",
                new String[] {item.code, "", "", oddLot ? "" : "C", side == 3 ? "S" : "B", price});
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", oddLot ? "ODDLOT_Order" : "SO_Order");
        bundle.putBundle("Config", config);
        ((com.drateto.variable.object.IFunction) activity).doFunctionEvent(bundle);
    }

    /**
     * Opens the order page for item at price (the odd-lot best five's deal price): type 17 an
     * odd-lot buy, 3 / 19 a (odd-lot) sell, any other type a buy.
     */
    default void startTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int type,
                            String price) {
        if (item == null) {
            return;
        }
        com.drateto.variable.object.STKItem order = item.clone();
        if (price != null && price.length() > 0) {
            order.extras.putString("OrderPrice", price);
        }
        boolean oddLot = type == 17 || type == 18 || type == 19;
        startTrade(activity, order, (type == 3 || type == 19) ? 3 : 2, order.type, oddLot);
    }

    /** startTrade under the name the cooperation page uses. */
    default void trade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int side,
                       String unit, boolean oddLot) {
        startTrade(activity, item, side, unit, oddLot);
    }

    /** isTradable under the name the message pages use. */
    default boolean canTrade(com.drateto.variable.object.STKItem item) {
        return isTradable(item);
    }

    /**
     * Opens the order page of item (type and price as startTrade(activity, item, type, price)
     * takes them) when it can be traded; false when it cannot (the viewpager list's name).
     */
    default boolean openTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int type,
                              String price) {
        if (item == null || !isTradable(item)) {
            return false;
        }
        startTrade(activity, item, type, price);
        return true;
    }


    /**
     * Opens the order page for item at price (the odd-lot diagram's deal price); action is the
     * order type as startTrade(activity, item, type, price) takes it (17 an odd-lot buy).
     */
    default void placeOrder(android.app.Activity activity, com.drateto.variable.object.STKItem item, int action,
                            String price) {
        startTrade(activity, item, action, price);
    }
}
