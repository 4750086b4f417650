package com.drateto.variable.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * A named key-value cache kept on the device (e.g. "TD", the technical diagram's chart data):
 * each value is a byte array stored under its key.
 */
public class DataStore {

    private final Context context;
    private final String name;
    private SharedPreferences prefs;

    public DataStore(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("DataStore_" + name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /** The value under key, or null when there is none. */
    public byte[] get(String key) {
        String v = prefs().getString(key, null);
        if (v == null) {
            return null;
        }
        try {
            return Base64.decode(v, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void put(String key, byte[] value) {
        if (value == null) {
            remove(key);
            return;
        }
        prefs().edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /** Lets go of the open store; the next access opens it again. */
    public void close() {
        prefs = null;
    }
}
