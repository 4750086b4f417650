package com.drateto.function.object;

/**
 * An ActionCallback under the name the complex-mode pages use.
 */
public interface KeyActionListener extends ActionCallback {
}
