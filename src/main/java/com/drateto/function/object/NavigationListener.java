package com.drateto.function.object;

/**
 * A frame that news pages navigate back to; it serves both as their parent page and as their
 * hosting function frame.
 */
public interface NavigationListener extends ParentPage, FunctionObject {
}
