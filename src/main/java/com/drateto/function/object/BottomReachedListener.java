package com.drateto.function.object;

/**
 * Told when a list has been scrolled or moved past its last row, or back onto it.
 */
public interface BottomReachedListener {

    void onBottomReached();

    /** onBottomReached under the name some lists call it by. */
    default void notifyBottomReached() {
        onBottomReached();
    }
}
