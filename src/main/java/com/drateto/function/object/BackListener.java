package com.drateto.function.object;

/**
 * Takes over the whole back press while registered.
 */
public interface BackListener {

    void onBack();
}
