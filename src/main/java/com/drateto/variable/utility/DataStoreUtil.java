/*
 * Opens, writes to and closes DataStore instances; putValue turns text into UTF-8 bytes before
 * storing it, and a null store makes both writing and closing do nothing.
 */
package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.variable.object.DataStore;

import java.nio.charset.StandardCharsets;

/** Opening, writing and closing a DataStore. */
public class DataStoreUtil {

    public static DataStore openStore(Context context, String name) {
        return new DataStore(context, name);
    }

    public static void closeStore(DataStore store) {
        if (store != null) {
            store.close();
        }
    }

    /** Stores value (as UTF-8) under key. */
    public static void putValue(DataStore store, String key, String value) {
        if (store == null || key == null) {
            return;
        }
        // A null value reaches put as null rather than as empty bytes.
        store.put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }
}
