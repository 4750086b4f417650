package com.drateto.function.object;

/**
 * AppState's shared observers and window state under the class name the best-five page uses
 * (the same objects).
 */
public final class SharedObjects {

    private SharedObjects() {
    }

    public static final com.drateto.function.ObserverDispatcher observers = AppState.dispatcher;

    public static final android.os.Bundle status = AppState.stateBundle;
}
