// Stand-in for androidx.core.content.ContextCompat (AndroidX core): hands on to the platform
// Context calls.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Unlike AndroidX, checkSelfPermission here has no null-permission check.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
