package com.drateto.variable.utility;

import com.drateto.variable.object.DataStore;

import java.nio.charset.StandardCharsets;

/** Reading and writing cached entries of a DataStore; a missing store reads as empty. */
public class CacheUtility {

    /** The entry under key, or null when there is none. */
    public static byte[] read(DataStore store, String key) {
        if (store == null || key == null) {
            return null;
        }
        return store.get(key);
    }

    /** Stores value (as UTF-8) under key. */
    public static void write(DataStore store, String key, String value) {
        DataStoreUtil.putValue(store, key, value);
    }

    public static void delete(DataStore store, String key) {
        if (store != null && key != null) {
            store.remove(key);
        }
    }

    public static void close(DataStore store) {
        DataStoreUtil.closeStore(store);
    }
}
