// Stand-in for the shrunk androidx.appcompat.app.b (AppCompat AlertDialog; named b_2 in the first
// commit's sources) and its Builder `a`, with the shrunk builder names the callers use. The dialog
// itself is the platform android.app.AlertDialog. AlertDialog extends this class with plain names.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    public static class a {
        final android.app.AlertDialog.Builder platform;

        public a(Context context) {
            platform = new android.app.AlertDialog.Builder(context);
        }

        /** Shrunk setCancelable. */
        public a d(boolean cancelable) {
            platform.setCancelable(cancelable);
            return this;
        }

        /** Shrunk setMessage. */
        public a h(CharSequence message) {
            platform.setMessage(message);
            return this;
        }

        /** Shrunk setNegativeButton. */
        public a i(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setNegativeButton(text, listener);
            return this;
        }

        /** Shrunk setPositiveButton. */
        public a l(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setPositiveButton(text, listener);
            return this;
        }

        /** Shrunk setTitle. */
        public a n(CharSequence title) {
            platform.setTitle(title);
            return this;
        }

        /** Shrunk show: builds the dialog and shows it. */
        public android.app.AlertDialog o() {
            return platform.show();
        }

        public a setOnCancelListener(DialogInterface.OnCancelListener listener) {
            platform.setOnCancelListener(listener);
            return this;
        }
    }
}
