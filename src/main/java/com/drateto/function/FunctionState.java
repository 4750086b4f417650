package com.drateto.function;

/**
 * State the function pages share for the life of the app. actionBarReady is set by the first
 * hot-warrant page once the host's action bar has been laid out; pages set up their action bar
 * only after that.
 */
public final class FunctionState {

    /** True once a page found the action bar ready for its custom view. */
    public static boolean actionBarReady = false;

    private FunctionState() {
    }
}
