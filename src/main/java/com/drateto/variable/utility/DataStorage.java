package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Small texts a page keeps between runs (e.g. its search history), in the app's settings.
 */
public final class DataStorage {

    private DataStorage() {
    }

    /** The text kept under key, or null. */
    public static String loadData(Context context, String key) {
        return PreferenceStore.getString(context, key);
    }

    public static void saveData(Context context, String key, String value) {
        PreferenceStore.putString(context, key, value);
    }

    public static void removeData(Context context, String key) {
        PreferenceStore.remove(context, key);
    }
}
