package com.drateto.variable.object.trade;

/**
 * Something the trade side does for a page; refresh() runs it again.
 */
public interface TradeAction {

    void refresh();

    /** Shows the order settings panel of the trade side over the page's view. */
    void showOrderSetup(android.app.Activity activity, android.view.View anchor);

    // part "news": the buy and sell buttons of the news pages' stock menus

    /** Whether the trade side can order item: an item with a code and no error. */
    default boolean isTradable(com.drateto.variable.object.STKItem item) {
        return item != null && item.code != null && item.code.length() > 0 && item.error == null;
    }

    /**
     * Opens the order page ("SO_Order") for item: side 2 buys, 3 sells; kind is the item's order
     * kind (tradeType / tradeUnit); oddLot orders odd lots.
     */
    default void startTrade(android.app.Activity activity, com.drateto.variable.object.STKItem item, int side,
                            String kind, boolean oddLot) {
        if (!(activity instanceof com.drateto.variable.object.IFunction) || !isTradable(item)) {
            return;
        }
        android.os.Bundle config = new android.os.Bundle();
        config.putParcelable("stkItem", item);
        config.putString("Side", side == 3 ? "S" : "B");
        config.putString("TradeType", kind == null ? "" : kind);
        config.putBoolean("OddLot", oddLot);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SO_Order");
        bundle.putBundle("Config", config);
        ((com.drateto.variable.object.IFunction) activity).doFunctionEvent(bundle);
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
}
