package com.drateto.function.classical;

/**
 * Supplies a single int value to whoever holds an implementation.
 */
public interface ValueHolder {

    int getValue();

    /** The holder shows its value anew (the viewpager list: its pages are rebuilt). */
    default void refreshView() {
        android.util.Log.d("ValueHolder", "refresh of " + getClass().getName());
    }

}
