package com.drateto.function;

/**
 * State the function pages share for the life of the app. actionBarReady is set by the first
 * hot-warrant page that is shown; every hot-warrant page sets up its action bar, the first one too.
 */
public final class FunctionState {

    /** True once a hot-warrant page has been shown. */
    public static boolean actionBarReady = false;

    private FunctionState() {
    }
}
