package com.drateto.function.object;

/**
 * Told when a list has been scrolled or moved past its last row.
 */
public interface BottomReachedListener {

    void onBottomReached();
}
