package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its default SharedPreferences. load() opens them; every put is
 * applied at once.
 */
public class PreferenceStore {

    private final Context context;
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void load() {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            load();
        }
        return prefs;
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    /** Throws ClassCastException when the key holds something other than a boolean. */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Same as load(). */
    public void open() {
        load();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
