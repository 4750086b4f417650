package com.drateto.function.object;

import com.drateto.function.ObserverDispatcher;

/** The app's observer dispatcher (AppState.dispatcher) under the name the news pages use. */
public final class ObserverRegistry {

    /** The one dispatcher; register, unregister and notifyObservers go through it. */
    public static final ObserverDispatcher instance = AppState.dispatcher;
    /** Same as instance. */
    public static final ObserverDispatcher INSTANCE = instance;

    private ObserverRegistry() {
    }
}
