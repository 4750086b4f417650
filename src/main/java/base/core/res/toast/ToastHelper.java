package base.core.res.toast;

import android.content.Context;
import android.widget.Toast;

/** Short messages of the speed order pages: a toast on the given context (nothing without one). */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** show under the name the finance list page uses. */
    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
