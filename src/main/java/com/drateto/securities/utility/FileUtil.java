package com.drateto.securities.utility;

import android.content.Context;

/** The account's protected files (SecureFile) under the name the stock order page reads the kept trade password with when it confirms. */
public final class FileUtil {

    private FileUtil() {
    }

    /** The file's bytes, or null when there is none. */
    public static byte[] read(Context context, String name) {
        return SecureFile.read(context, name);
    }
}
