package com.drateto.function.object;

/**
 * The shared window state (AppState.stateBundle) under the name the finance list reads it: e.g.
 * "PUSH_DATA" (the pushed alerts per code) and "IS_CUSTOM" (a custom list is shown).
 */
public final class StatusStore {

    private StatusStore() {
    }

    public static final android.os.Bundle data = AppState.stateBundle;

    /** The most items a custom group holds (the tabs show "count/limit"). */
    public static int groupItemLimit = 30;
}
