package com.drateto.function.object;

/**
 * The function frame that hosts a page.
 */
public interface FunctionObject {
}
