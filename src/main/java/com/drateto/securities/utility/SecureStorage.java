package com.drateto.securities.utility;

import android.content.Context;

/** SecurityStorage as the stock order page calls it (read, write, remove). */
public final class SecureStorage {

    private SecureStorage() {
    }

    /** The bytes kept under key, or null. */
    public static byte[] read(Context context, String key) {
        return SecurityStorage.readBytes(context, key);
    }

    public static void writeBytes(Context context, String key, byte[] value) {
        SecurityStorage.writeBytes(context, key, value);
    }

    public static void remove(Context context, String key) {
        SecurityStorage.remove(context, key);
    }
}
