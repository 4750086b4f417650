package com.drateto.finance.sqlite.util;

import android.content.Context;

/**
 * The app's settings under the name some pages use: the same store as PreferenceStore.
 */
public class DatabasePreference extends PreferenceStore {

    public DatabasePreference(Context context) {
        super(context);
    }
}
