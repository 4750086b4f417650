package com.drateto.securities.utility;

import android.content.Context;

/** The account's protected files (SecureFile) under the name the futures order page of order style 2 uses. */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    /** The file's bytes, or null when there is none. */
    public static byte[] read(Context context, String name) {
        return SecureFile.read(context, name);
    }
}
