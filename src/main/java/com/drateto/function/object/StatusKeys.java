package com.drateto.function.object;

/**
 * Keys of the shared window state (AppState.statusStore), grouped by what they describe.
 */
public final class StatusKeys {

    private StatusKeys() {
    }

    /** The layout state of the TV window (which areas are shown). */
    public static final class window {

        private window() {
        }

        public static final String statusKey = ArgumentKeys.BundleKeys.WINDOW_STATUS;
    }
}
