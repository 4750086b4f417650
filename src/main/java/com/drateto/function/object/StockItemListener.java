package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * An observer registered with ObserverDispatcher for one or more ObserverTypes.
 */
public interface StockItemListener {

    /**
     * The notice. Observers implement it under one of the names below; each name hands on to
     * the next, so the one an observer overrides receives it.
     */
    default void onNotify(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onEvent(type, data, extra);
    }

    /** onNotify under the name the RT diagram uses. */
    default void onEvent(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onObserverNotify(type, data, extra);
    }

    default void onObserverNotify(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onObserverEvent(type, data, extra);
    }

    default void onObserverEvent(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onObserverChanged(type, data, extra);
    }

    /** An observer that overrides none of these names ignores the notice. */
    default void onObserverChanged(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onWindowEvent(type, data, extra);
    }

    default void onWindowEvent(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        update(type, data, extra);
    }

    /** The last name of the chain (the tick pages' notices). */
    default void update(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onObserved(type, data, extra);
    }

    /** update under the name the chart page uses. */
    default void onObserved(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        onWindowNotify(type, data, extra);
    }

    /** onObserved under the name the analysis pages use (the window's state, the notice's data). */
    default void onWindowNotify(EnumSet.ObserverType type, Bundle viewState, Bundle notifyData) {
    }

    /** The page's item changed to stockItem (e.g. the user swiped to the next stock). */
    default void onStockItemChanged(com.drateto.variable.object.STKItem stockItem) {
        onStockChanged(stockItem);
    }

    /** The page's item was updated (e.g. by a push); onStockItemChanged under the chart pages' name. */
    default void onStockItemUpdate(com.drateto.variable.object.STKItem stockItem) {
        onStockItemChanged(stockItem);
    }

    /** onStockItemChanged under the name the tick pages use. */
    default void onStockChanged(com.drateto.variable.object.STKItem stockItem) {
    }

    /** A push changed the page's item from previous to current. */
    default void onStockItemPush(com.drateto.variable.object.STKItem previous, com.drateto.variable.object.STKItem current) {
        onStockPush(current, previous);
    }

    /** onStockItemPush under the name the tick pages use (latest first, then the one before). */
    default void onStockPush(com.drateto.variable.object.STKItem latest, com.drateto.variable.object.STKItem previous) {
    }

    /** The page's data is dropped (e.g. before it is shown for another item). */
    default void reset() {
        onStockItemChanged(null);
    }
}
