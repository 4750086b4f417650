package com.drateto.finance.sqlite.util;

import android.content.Context;

/**
 * The app's settings under the name some pages use: the same store as PreferenceStore.
 */
public class SettingsDatabase extends PreferenceStore {

    public SettingsDatabase(Context context) {
        super(context);
    }
}
