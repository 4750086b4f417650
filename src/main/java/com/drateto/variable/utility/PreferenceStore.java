package com.drateto.variable.utility;

import android.content.Context;

/**
 * Single values of the app's settings by key, under the name the login page uses: the same store
 * as com.drateto.finance.sqlite.util.PreferenceStore.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    /** The stored text, or null when there is none. */
    public static String getValue(Context context, String key) {
        return com.drateto.finance.sqlite.util.PreferenceStore.getValue(context, key);
    }

    public static void putValue(Context context, String key, String value) {
        com.drateto.finance.sqlite.util.PreferenceStore.putString(context, key, value);
    }
}
