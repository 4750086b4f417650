package com.drateto.function.object;

/**
 * A page told of the app's state changes (AppInfo.observer, e.g. CALL_CHANGE): the notice comes
 * as onObserverEvent (see StockItemListener).
 */
public interface DataObserver extends StockItemListener {
}
