package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/** The app's stored settings under the name the watch list uses (PreferenceStore). */
public final class PreferenceUtility {

    private PreferenceUtility() {
    }

    /** The stored value, "" when nothing is stored under key. */
    public static String getString(Context context, String key) {
        String value = PreferenceStore.getString(context, key);
        return value == null ? "" : value;
    }

    public static void putString(Context context, String key, String value) {
        PreferenceStore.putString(context, key, value);
    }

    public static void remove(Context context, String key) {
        PreferenceStore.remove(context, key);
    }
}
