package com.drateto.securities.utility;

import android.content.Context;

/**
 * Byte values the trade screens keep per key, under the names the account screens use; the same
 * store as PreferenceUtil.
 */
public final class SecurityStorage {

    private SecurityStorage() {
    }

    /** The bytes stored under key, null when there are none. */
    public static byte[] readBytes(Context context, String key) {
        return PreferenceUtil.getBytes(context, key);
    }

    public static void writeBytes(Context context, String key, byte[] value) {
        PreferenceUtil.putBytes(context, key, value);
    }

    /** Forgets the bytes stored under key. */
    public static void remove(Context context, String key) {
        com.drateto.finance.sqlite.util.DatabaseUtil.removeValue(context, key);
    }
}
