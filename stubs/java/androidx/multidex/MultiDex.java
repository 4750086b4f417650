// Stand-in for androidx.multidex.MultiDex (AndroidX multidex). The JVM loads every class from one
// class path, so there are no secondary dex files to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
    }
}
