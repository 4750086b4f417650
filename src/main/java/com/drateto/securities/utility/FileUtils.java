package com.drateto.securities.utility;

import android.content.Context;

/**
 * The small files the trade pages keep per account (saved trade password, hide-dialog flags):
 * kept in the app's secure store (SecurityStorage) under their name.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The bytes saved under name, null when there are none. */
    public static byte[] readFile(Context context, String name) {
        return name == null ? null : SecurityStorage.readBytes(context, name);
    }

    public static byte[] readBytes(Context context, String name) {
        return readFile(context, name);
    }

    public static void writeFile(Context context, String name, byte[] data) {
        SecurityStorage.writeBytes(context, name, data);
    }
}
