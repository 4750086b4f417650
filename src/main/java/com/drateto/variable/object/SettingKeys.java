package com.drateto.variable.object;

/**
 * Names of the app's settings in its PreferenceStore.
 */
public final class SettingKeys {

    /** Boolean: screenshots of the app are allowed (FLAG_SECURE off). Missing means not allowed. */
    public static final String SCREENSHOT_ALLOWED = "SCREENSHOT_ALLOWED";

    private SettingKeys() {
    }
}
