package com.drateto.function.object;

/**
 * The app's state under the name the watch list reads: dataBundle the shared state bundle
 * (AppState.statusStore, e.g. "PUSH_DATA"), observer the app's observers (AppState.observers),
 * and the stock counts at which a group's button shows the alarm background (letter groups and
 * numbered groups).
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static final android.os.Bundle dataBundle = AppState.statusStore;
    public static final com.drateto.function.ObserverDispatcher observer = AppState.observers;

    /** A letter group (ids A-Z) is full at this many stocks. */
    public static int alertIconLetter = 50;
    /** A numbered group is full at this many stocks. */
    public static int alertIconNumber = 50;
}
