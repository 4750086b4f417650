package com.drateto.function.classical;

/**
 * Supplies a single int value to whoever holds an implementation.
 */
public interface ValueHolder {

    int getValue();

}
