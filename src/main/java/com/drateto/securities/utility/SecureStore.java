package com.drateto.securities.utility;

import android.content.Context;

/** SecureStorage under the name the option order page reads it by (the kept trade password). */
public final class SecureStore {

    private SecureStore() {
    }

    /** The bytes kept under key, or null when none. */
    public static byte[] read(Context context, String key) {
        return SecureStorage.read(context, key);
    }
}
