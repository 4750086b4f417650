package core.common.trade.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the trade pages: shown as a toast on the given context (nothing without one).
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void show(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
