package com.drateto.securities.utility;

import android.content.Context;

/** SecurityStorage under the short names the stock order page calls (C read, K write, r remove). */
public final class SecureStorage {

    private SecureStorage() {
    }

    /** C under the name the style-3 option page uses. */
    public static byte[] read(Context context, String key) {
        return C(context, key);
    }

    /** The bytes kept under key, or null. */
    public static byte[] C(Context context, String key) {
        return SecurityStorage.readBytes(context, key);
    }

    public static void K(Context context, String key, byte[] value) {
        SecurityStorage.writeBytes(context, key, value);
    }

    public static void r(Context context, String key) {
        SecurityStorage.remove(context, key);
    }
}
