package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.DatabaseUtil;

/**
 * Byte values the trade screens keep per key (account order, hidden accounts, ...), in the app's
 * key-value database; the same store as SecurityStorage.
 */
public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    /** The bytes stored under key, null when there are none. */
    public static byte[] getBytes(Context context, String key) {
        return DatabaseUtil.getBytesValue(context, key);
    }

    public static void putBytes(Context context, String key, byte[] value) {
        DatabaseUtil.putBytesValue(context, key, value);
    }
}
