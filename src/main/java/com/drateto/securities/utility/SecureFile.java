package com.drateto.securities.utility;

import android.content.Context;

/** FileUtils' protected files under the name the style-3 futures / option order pages use. */
public final class SecureFile {

    private SecureFile() {
    }

    /** The file's bytes, or null when there is none. */
    public static byte[] read(Context context, String name) {
        return FileUtils.readFile(context, name);
    }
}
