package com.drateto.function.object;

/**
 * Hears about a custom group's data: the group's data arrived or changed (onDataReady / onError),
 * a position was typed on the TV keypad (onPositionEntered), a stock was added to the group
 * (onStockAdded, also called onProductAdded).
 * <p>
 * Each role does nothing unless the listener overrides it; onProductAdded hands its stock to
 * onStockAdded, so a listener overriding either name gets it.
 */
public interface DataReadyListener {

    /** The group's data is ready; errorCode "0" (or empty) means success. */
    default void onDataReady(String errorCode, String errorMsg) {
    }

    /** Loading the group's data failed. */
    default void onError(String errorMsg) {
    }

    /** A 1-based target position was typed in for the item being moved. */
    default void onPositionEntered(String position) {
    }

    /** A stock was added at the end of the group. */
    default void onStockAdded(String code, String name) {
    }

    /** Same as onStockAdded. */
    default void onProductAdded(String code, String name) {
        onStockAdded(code, name);
    }
}
