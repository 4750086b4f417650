package com.drateto.finance.sqlite.util;

import android.content.Context;

/**
 * The app's settings under the name the forum pages use: the same store as PreferenceStore.
 */
public class SqlitePreference extends PreferenceStore {

    public SqlitePreference(Context context) {
        super(context);
    }
}
